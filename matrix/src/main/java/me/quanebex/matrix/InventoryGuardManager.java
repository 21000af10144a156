/*
 * Tracks open InventoryMenu instances, routes their owners' clicks to them, and drops them when
 * closed, abandoned or their owner quits. As a Listener it receives close, click and quit events;
 * as a BukkitRunnable it prunes the list on a timer. Callers register menus through add; the list
 * is shared by the events and the timer.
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

/**
 * The constructor registers the events and starts the timer itself, so creating one instance is
 * enough to activate it.
 */
public class InventoryGuardManager extends BukkitRunnable implements Listener {
    private List<InventoryMenu> holders = new ArrayList<>();

    public InventoryMenu findByInventory(Inventory inventory) {
        for (InventoryMenu holder : holders) {
            // Returns the first menu whose inventory matches; later duplicates are never found.
            if(holder.getInventory().equals(inventory)) return holder;
        }
        return null;
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryMenu holder = findByInventory(event.getInventory());
        remove(holder);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu holder = findByInventory(event.getInventory());
        if(holder == null) return;
        // Only the menu's owner triggers handleClick and cancellation; clicks by anyone else pass
        // through untouched.
        boolean cancel = holder.getOwner().equals(player);
        if(!cancel) return;
        holder.handleClick(event.getRawSlot());
        event.setCancelled(cancel);
    }

    public InventoryGuardManager() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Runs cleanup immediately, then every 10 ticks.
        runTaskTimer(Matrix.getInstance(), 0, 10);
    }

    public void cleanup() {
        // Every menu is updated before pruning, including ones about to be dropped.
        holders.forEach(InventoryMenu::update);
        if(holders.size() > 0) {
            Set<InventoryMenu> guards = new HashSet<>();
            for (InventoryMenu holder : holders) {
                // The continue skips the owner checks below, which would otherwise dereference a
                // null owner.
                if(holder.getOwner() == null) { guards.add(holder); continue; }
                if(!holder.getOwner().isOnline()) guards.add(holder);
                // A menu is dropped once its owner's top inventory is something else, covering
                // closes that never reached onInventoryClose.
                if(!holder.getOwner().getOpenInventory().getTopInventory().equals(holder.getInventory())) {
                    guards.add(holder);
                }
            }
            // Removal is collected in a set and applied after the loop, avoiding changing the list
            // while iterating it.
            holders.removeAll(guards);
        }
    }

    public void remove(InventoryMenu holder) {
        holders.remove(holder);
    }

    public void add(InventoryMenu holder) {
        holders.add(holder);
    }

    @Override
    public void run() {
        cleanup();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes only the first menu found for the player.
        InventoryMenu holder = findByPlayer(event.getPlayer());
        if(holder != null){
            remove(holder);
        }
    }

    public InventoryMenu findByPlayer(Player player) {
        for (InventoryMenu holder : holders) {
            if(holder.getOwner().equals(player)) return holder;
        }
        return null;
    }
}
