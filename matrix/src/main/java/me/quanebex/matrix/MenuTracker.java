/*
 * Keeps the open inventory menus of players and routes inventory events to them. The constructor
 * registers the tracker as an event listener and starts it as a repeating task. Each run updates
 * every menu and then drops those whose owner is offline or no longer has that menu as the top
 * inventory. Clicks in a tracked menu by its owner go to the menu's click handler and are
 * cancelled. Closing the inventory or quitting the server ends the session.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitRunnable;

public class MenuTracker extends BukkitRunnable implements Listener {
    /**
     * Sessions are matched by inventory or by owner, and the first match wins, so a duplicate
     * added later is never found while an earlier one remains.
     */
    private List<InventoryMenu> sessions;

    public MenuTracker() {
        this.sessions = new ArrayList<InventoryMenu>();
        Bukkit.getPluginManager().registerEvents((Listener) this, Matrix.getInstance());
        // Runs first with no delay and then every 10 server ticks.
        this.runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    @EventHandler
    public void onInventoryClose(final InventoryCloseEvent event) {
        this.removeSession(this.findSession(event.getInventory()));
    }

    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        final Player player = (Player) event.getWhoClicked();
        final InventoryMenu menu = this.findSession(event.getInventory());
        // A click by anyone but the owner, or in an untracked inventory, is left untouched and not
        // cancelled.
        if (menu == null || !menu.getOwner().equals(player)) {
            return;
        }
        // The raw slot counts across both the top and bottom inventories of the view.
        menu.handleClick(event.getRawSlot());
        event.setCancelled(true);
    }

    public InventoryMenu findSession(final Inventory inventory) {
        final Iterator<InventoryMenu> iterator = this.sessions.iterator();
        while (iterator.hasNext()) {
            final InventoryMenu next = iterator.next();
            if (next.getInventory().equals(inventory)) {
                return next;
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) {
        final InventoryMenu session = this.findSession(event.getPlayer());
        if (session != null) {
            this.removeSession(session);
        }
    }

    public InventoryMenu findSession(final Player player) {
        final Iterator<InventoryMenu> iterator = this.sessions.iterator();
        while (iterator.hasNext()) {
            final InventoryMenu next = iterator.next();
            if (next.getOwner().equals(player)) {
                return next;
            }
        }
        return null;
    }

    @Override
    public void run() {
        this.refreshSessions();
    }

    public void addSession(final InventoryMenu inventory) {
        this.sessions.add(inventory);
    }

    public void refreshSessions() {
        // Menus are updated before stale sessions are pruned, so a stale menu still gets one last
        // update.
        this.sessions.forEach(menu -> menu.update());
        if (this.sessions.size() > 0) {
            // drop sessions whose player is gone or no longer views the menu
            final Set<InventoryMenu> toRemove = new HashSet<InventoryMenu>();
            for (final InventoryMenu iSession : this.sessions) {
                final Player player = iSession.getOwner();
                if (player == null || !player.isOnline()) {
                    toRemove.add(iSession);
                    continue;
                }
                final Inventory top = iSession.getOwner().getOpenInventory().getTopInventory();
                // A session counts as stale once its owner has opened any other top inventory,
                // even without a close event.
                if (!top.equals(iSession.getInventory())) {
                    toRemove.add(iSession);
                }
            }
            this.sessions.removeAll(toRemove);
        }
    }

    public void removeSession(final InventoryMenu inventory) {
        this.sessions.remove(inventory);
    }
}
