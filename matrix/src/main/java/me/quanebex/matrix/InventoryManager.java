/*
 * Tracks open menu sessions and routes clicks to them. Constructing it registers it as an event
 * listener and schedules cleanup every 10 ticks from the first tick; each pass calls update on
 * every session, then drops sessions whose owner is missing or offline or whose top open inventory
 * is no longer the menu's. Sessions are also dropped when their inventory closes or their owner
 * quits, so add should follow opening the menu for the owner, or the next cleanup removes it.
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

public class InventoryManager extends BukkitRunnable implements Listener {
    private List<InventoryMenu> sessions = new ArrayList<>();
    
    public InventoryManager() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        this.runTaskTimer(Matrix.getInstance(), 0, 10L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player clicker = (Player) event.getWhoClicked();

        InventoryMenu session = this.findByInventory(event.getInventory());
        if (session == null) return;
        // Clicks from anyone but the owner are ignored here; an owner's click goes to handleClick
        // by raw slot and is then cancelled so items can't be moved out of the menu.
        if (!session.getOwner().equals(clicker)) return;

        session.handleClick(event.getRawSlot());
        
        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // If the closed inventory belongs to no session, findByInventory returns null and removing
        // null from the list changes nothing.
        remove(findByInventory(event.getInventory()));
    }

    public InventoryMenu findByInventory(Inventory inventory) {
        for (InventoryMenu session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }
        return null;
    }
    
    public void remove(InventoryMenu session) {
        sessions.remove(session);
    }

    @Override
    public void run() {
        this.cleanup();
    }

    public InventoryMenu findByPlayer(Player player) {
        for (InventoryMenu session : sessions) {
            if(session.getOwner().equals(player)) {
                return session;
            }
        }
        return null;
    }

    public void cleanup() {
        this.sessions.forEach(InventoryMenu::update);

        if(sessions.size() > 0) {
            // Removals are gathered first and applied after the loop, since removing from the list
            // while iterating it would throw ConcurrentModificationException.
            Set<InventoryMenu> toRemove = new HashSet<>();
            // Remove all sessions from offline players
            for (InventoryMenu session : sessions) {
                if(session.getOwner() == null || !session.getOwner().isOnline()) {
                    toRemove.add(session);
                    continue;
                }

                // Check if inventory has been closed
                if (!session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory())) {
                    toRemove.add(session);
                }
            }
            sessions.removeAll(toRemove);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        InventoryMenu session = this.findByPlayer(event.getPlayer());
        if (session != null) this.remove(session);
    }

    public void add(InventoryMenu session) {
        sessions.add(session);
    }
}
