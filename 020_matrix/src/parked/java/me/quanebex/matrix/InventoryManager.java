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

/**
 * Tracks open inventory sessions. It registers itself as a listener and runs cleanup every 10
 * ticks from the first tick.
 */
public class InventoryManager extends BukkitRunnable implements Listener {
    private List<InventorySession> sessions = new ArrayList<>();
    
    public InventoryManager() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        this.runTaskTimer(Matrix.getInstance(), 0, 10L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player clicker = (Player) event.getWhoClicked();

        // Only the session's own player has clicks handled and cancelled; other viewers' clicks
        // pass through unchanged.
        InventorySession session = this.findByInventory(event.getInventory());
        if (session == null) return;
        if (!session.getPlayer().equals(clicker)) return;

        session.handleClick(event.getRawSlot());
        
        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // If no session matches, null is passed to remove.
        remove(findByInventory(event.getInventory()));
    }

    /**
     * Returns the first session whose inventory matches, or null.
     */
    public InventorySession findByInventory(Inventory inventory) {
        for (InventorySession session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }
    
    public void remove(InventorySession session) {
        sessions.remove(session);
    }

    @Override
    public void run() {
        this.cleanup();
    }

    /**
     * Returns the first session owned by the player, or null.
     */
    public InventorySession findByPlayer(Player player) {
        for (InventorySession session : sessions) {
            if(session.getPlayer().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public void cleanup() {
        // Every session ticks before pruning, so sessions removed below still get this tick.
        this.sessions.forEach(InventorySession::tick);

        if(sessions.size() > 0) {
            // Removals are collected first because the list cannot be changed while it is being
            // iterated.
            Set<InventorySession> toRemove = new HashSet<>();
            // Remove all sessions from offline players
            for (InventorySession session : sessions) {
                if(session.getPlayer() == null || !session.getPlayer().isOnline()) {
                    toRemove.add(session);
                    continue;
                }

                // Check if inventory has been closed
                if (!session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    toRemove.add(session);
                }
            }
            sessions.removeAll(toRemove);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        InventorySession session = this.findByPlayer(event.getPlayer());
        if (session != null) this.remove(session);
    }

    public void add(InventorySession session) {
        sessions.add(session);
    }
}
