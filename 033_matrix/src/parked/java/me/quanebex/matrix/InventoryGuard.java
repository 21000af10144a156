/*
 * Tracks inventory sessions, cancelling clicks that a session's own player makes in its inventory
 * and passing the raw slot to that session. The constructor registers the listener and schedules
 * itself every 10 ticks. Each run updates every session and then drops those whose player is null
 * or offline, or whose top inventory is no longer the session's inventory. Quit and close events
 * remove sessions at once.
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
     * Lookups scan this list in order and return the first match, so an earlier duplicate hides
     * later ones.
     */
    private List<InventorySession> sessions;

    public InventoryGuard() {
        sessions = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Delay 0 and a period of 10 ticks, which is twice a second at the standard 20 ticks per
        // second.
        runTaskTimer(Matrix.getInstance(), 0, 10);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player playerWhoClicked = (Player) event.getWhoClicked();
        InventorySession playerSession = findSessionByInventory(event.getInventory());
        // Other players clicking the same inventory are neither cancelled nor routed to the
        // session.
        if (playerSession != null && playerSession.getPlayer().equals(playerWhoClicked)) {
            playerSession.handleClick(event.getRawSlot());
            event.setCancelled(true);
        }
    }

    public void pruneClosedSessions() {
        for (InventorySession session : sessions) {
            session.update();
        }

        if (sessions.size() > 0) {
            // Removals are gathered first and applied after the loop, because removing from the
            // ArrayList during the for-each would throw ConcurrentModificationException.
            Set<InventorySession> removeList = new HashSet<>();
            for (InventorySession session : sessions) {
                if (session.getPlayer() == null || !session.getPlayer().isOnline()) {
                    removeList.add(session);
                    continue;
                }
                if (!session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    removeList.add(session);
                }
            }
            sessions.removeAll(removeList);
        }
    }

    public InventorySession findSessionByInventory(Inventory inventory) {
        for (InventorySession session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }

    public void addSession(InventorySession session) {
        sessions.add(session);
    }

    public void removeSession(InventorySession session) {
        sessions.remove(session);
    }

    @Override
    public void run() {
        pruneClosedSessions();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent evt) {
        InventorySession session = findSessionByPlayer(evt.getPlayer());
        if (session != null) {
            removeSession(session);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent evt) {
        // With no matching session, null is passed, and ArrayList.remove(null) then returns false
        // without changing the list.
        removeSession(findSessionByInventory(evt.getInventory()));
    }

    public InventorySession findSessionByPlayer(Player player) {
        for (InventorySession session : sessions) {
            if (session.getPlayer().equals(player)) {
                return session;
            }
        }
        return null;
    }
}
