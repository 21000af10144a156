/*
 * Tracks open menu sessions in a list, and once constructed it both listens for player events and
 * runs every 10 ticks. Each timer run updates every session, then drops those whose owner is null,
 * offline, or no longer has the session's inventory open on top. Clicks on a session's inventory
 * by its owner go to the session as raw slot numbers and are cancelled. Quitting or closing the
 * inventory removes the session.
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

public class InventoryWatcher extends BukkitRunnable implements Listener {
    private List<InventoryMenu> sessions = new ArrayList<>();

    public InventoryWatcher() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Starts with no delay, then repeats every 10 ticks, about twice a second at the normal 20
        // ticks per second.
        runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        InventoryMenu session = findSession(player);
        if(session != null) removeSession(session);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryMenu session = findSessionByInventory(event.getInventory());
        // With no match the session is null, and ArrayList.remove(null) just returns false when
        // the list holds no null.
        removeSession(session);
    }

    @Override
    public void run() {
        checkSessions();
    }

    public void checkSessions() {
        // Updates run before pruning, so a session found stale below still gets this last update.
        sessions.forEach(InventoryMenu::update);

        if(sessions.size() > 0) {
            // Drop sessions whose player is gone or no longer has the session inventory open
            Set<InventoryMenu> toRemove = new HashSet<>();
            for(InventoryMenu session : sessions) {
                if(session.getOwner() == null) {
                    toRemove.add(session);
                    continue;
                }
                if(!session.getOwner().isOnline()) {
                    toRemove.add(session);
                }
                if(!session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    toRemove.add(session);
                }
            }
            sessions.removeAll(toRemove);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu session = findSessionByInventory(event.getInventory());
        if(session == null) return;
        // Clicks by other viewers of the same inventory are neither handled nor cancelled.
        if(!session.getOwner().equals(player)) return;
        session.handleClick(event.getRawSlot());
        event.setCancelled(true);
    }

    public InventoryMenu findSessionByInventory(Inventory target) {
        for(InventoryMenu session : sessions) {
            if(session.getInventory().equals(target)) {
                return session;
            }
        }
        return null;
    }

    public InventoryMenu findSession(Player player) {
        for(InventoryMenu session : sessions) {
            if(session.getOwner().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public void addSession(InventoryMenu session) {
        sessions.add(session);
    }

    public void removeSession(InventoryMenu session) {
        sessions.remove(session);
    }

}
