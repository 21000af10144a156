/*
 * Tracks open menu sessions in a list. A session's clicks are routed to its page selection, and
 * the session is dropped when its inventory closes, its player quits, or a periodic sweep finds it
 * stale. The constructor registers the listener and starts the sweep, so one instance does all the
 * wiring; sessions enter only through addSession. Every lookup is a linear scan that returns the
 * first match.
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
        // Zero delay and a period of 10 ticks, so the sweep runs every half second at the normal
        // 20 ticks per second.
        this.runTaskTimer(Matrix.getInstance(), 0, 10);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu session = findSessionByInventory(event.getInventory());
        if (session == null) return;
        // Only the owning player's clicks change the page; clicks by anyone else viewing the same
        // inventory are left uncancelled.
        if (!session.getPlayer().equals(player)) return;
        session.setPage(event.getRawSlot());
        // Cancelling keeps the clicked item from moving, so the menu contents stay fixed.
        event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        InventoryMenu session = findSession(event.getPlayer());
        if (session != null) removeSession(session);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryMenu session = findSessionByInventory(event.getInventory());
        // The lookup is null for inventories that belong to no session; removing null from the
        // list just returns false.
        removeSession(session);
    }

    public InventoryMenu findSession(Player player) {
        for (InventoryMenu session : this.sessions) {
            if (session.getPlayer().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public void removeSession(InventoryMenu session) {
        this.sessions.remove(session);
    }

    public void addSession(InventoryMenu session) {
        this.sessions.add(session);
    }

    public InventoryMenu findSessionByInventory(Inventory inventory) {
        for (InventoryMenu session : this.sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }

    @Override
    public void run() {
        this.cleanSessions();
    }

    public void cleanSessions() {
        this.sessions.forEach(InventoryMenu::refresh);
        if (this.sessions.size() > 0) {
            // Stale sessions are collected first and removed after the loop, since removing inside
            // a for-each over the list would throw ConcurrentModificationException.
            Set<InventoryMenu> toRemove = new HashSet<>();
            for (InventoryMenu session : this.sessions) {
                if (session.getPlayer() == null || !session.getPlayer().isOnline()) {
                    toRemove.add(session);
                } else if (!session.getPlayer().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    toRemove.add(session);
                }
            }
            sessions.removeAll(toRemove);
        }
    }
}
