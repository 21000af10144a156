/*
 * Tracks open inventory menus and keeps the list in step with what each player actually has open.
 * The constructor registers the object as an event listener and starts it as a repeating task, so
 * building it has side effects. Every 10 ticks, run refreshes each menu and drops those whose
 * player went offline or switched to another top inventory. Quit and close events drop entries at
 * once. Clicks inside a tracked inventory are cancelled for its owner.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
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

public class InventorySessionManager extends BukkitRunnable implements Listener {

    private List<InventoryMenu> sessions;

    public InventorySessionManager() {
        this.sessions = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // The first run has no delay, and later runs follow every 10 server ticks.
        runTaskTimer(Matrix.getInstance(), 0, 10);
    }

    public void addSession(InventoryMenu menu) {
        sessions.add(menu);
    }

    public void cleanupSessions() {
        // Every menu is refreshed before stale ones are dropped, so a menu removed in this pass
        // still gets one last refresh.
        sessions.forEach(menu -> menu.refresh());
        if (sessions.size() > 0) {
            // Stale entries are gathered first and removed after the loop, because removing from
            // the ArrayList while iterating it would throw ConcurrentModificationException.
            Set<InventoryMenu> remove = new HashSet<>();
            for (InventoryMenu session : sessions) {
                if (session.getPlayer() == null || !session.getPlayer().isOnline()) {
                    remove.add(session);
                    continue;
                }
                if( !session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory()) ) {
                    remove.add(session);
                }
            }
            sessions.removeAll(remove);
        }
    }

    /**
     * Scans the list linearly and returns the first menu owned by the player, or null if none
     * matches.
     */
    public InventoryMenu findByPlayer(Player player) {
        for (InventoryMenu session : sessions) {
            if (session.getPlayer().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public InventoryMenu findByInventory(Inventory inventory) {
        for (InventoryMenu session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }

    public void removeSession(InventoryMenu session) {
        sessions.remove(session);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu session = findByInventory(event.getInventory());
        if (session == null)
            return;
        // Only the owning player's clicks are handled, so anyone else clicking in the same
        // inventory is left uncancelled.
        boolean match = session.getPlayer().equals(player);
        if (match) {
            session.setSize(event.getRawSlot());
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        InventoryMenu session = findByPlayer(event.getPlayer());
        if (session != null) {
            removeSession(session);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryMenu menu = findByInventory(event.getInventory());
        removeSession(menu);
    }

    @Override
    public void run() {
        cleanupSessions();
    }
}
