/*
 * Tracks open GUI sessions and keeps them in step with what players actually have open. The
 * constructor registers the listener and starts a timer that ticks every session and then drops
 * those whose player is null, offline or viewing a different top inventory. Close and quit events
 * remove sessions directly. Clicks in a session's inventory by that session's own player are
 * passed to the session and cancelled.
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

public class InventoryGuard extends BukkitRunnable implements Listener {
    /**
     * The timer uses runTaskTimer, so it runs on the main server thread, the same thread as the
     * event handlers that change this list.
     */
    private List<GuiSession> sessions;

    public void addSession(GuiSession session) {
        sessions.add(session);
    }

    public void removeSession(GuiSession session) {
        sessions.remove(session);
    }

    public void pruneClosedSessions() {
        sessions.forEach(GuiSession::tick);

        if (sessions.size() > 0) {
            // Sessions to drop are gathered first and removed after the loop, because removing
            // from the ArrayList while iterating it would throw ConcurrentModificationException.
            Set<GuiSession> toRemove = new HashSet<>();

            for (GuiSession session : sessions) {
                if (session.getPlayer() == null) {
                    toRemove.add(session);
                } else if (!session.getPlayer().isOnline()) {
                    toRemove.add(session);
                } else if (!session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    toRemove.add(session);
                }
            }

           sessions.removeAll(toRemove);
        }
    }

    /**
     * Matrix.getInstance() must already return the plugin, because both registration and
     * scheduling use it. A delay of 0 and a period of 10 ticks start pruning on the next tick.
     */
    public InventoryGuard() {
        sessions = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    @Override
    public void run() {
        pruneClosedSessions();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // If no session owns the inventory, null is passed, and ArrayList.remove(null) then
        // returns false without changing the list.
        removeSession(findSessionByInventory(event.getInventory()));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        GuiSession session = findSessionByPlayer(event.getPlayer());
        if (session != null) {
            removeSession(session);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player whoClicked = (Player) event.getWhoClicked();
        GuiSession session = findSessionByInventory(event.getInventory());
        if (session == null) {
            return;
        }
        if (!session.getPlayer().equals(whoClicked)) {
            return;
        }
        session.clickSlot(event.getRawSlot());
        // Cancelling stops the click from moving items in the session inventory.
        event.setCancelled(true);
    }

    /**
     * Linear scan that returns the first match, or null when there is none.
     */
    public GuiSession findSessionByPlayer(Player player) {
        for (GuiSession session : sessions) {
            if (session.getPlayer().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public GuiSession findSessionByInventory(Inventory inventory) {
        for (GuiSession session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }
}
