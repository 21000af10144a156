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

public class InventoryTracker extends BukkitRunnable implements Listener {
    private List<TrackedInventory> tracked = new ArrayList<>();

    public InventoryTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        // Prunes every 10 ticks starting right away; the constructor both registers the listener
        // and schedules, so each instance should be created once.
        runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    public void track(TrackedInventory inv) {
        tracked.add(inv);
    }

    public void untrack(TrackedInventory inv) {
        tracked.remove(inv);
    }

    public void prune() {
        // Every entry ticks before pruning, including ones about to be dropped this pass.
        tracked.forEach(TrackedInventory::tick);

        if (tracked.size() > 0) {
            // Removal is collected first because removing inside the for-each loop would throw
            // ConcurrentModificationException.
            Set<TrackedInventory> toRemove = new HashSet<>();

            for (TrackedInventory item : tracked) {
                // Drop entries whose player is gone or offline
                if (item.getPlayer() == null || !item.getPlayer().isOnline()) {
                    toRemove.add(item);
                    continue;
                }

                // Drop entries whose inventory is no longer open for the player
                if (!item.getPlayer().getOpenInventory().getTopInventory().equals(item.getInventory())) {
                    toRemove.add(item);
                }
            }

            tracked.removeAll(toRemove);
        }
    }

    public TrackedInventory findByInventory(Inventory inventory) {
        for (TrackedInventory trackedInventory : tracked) {
            // Returns the first match only; duplicates tracked for the same inventory are
            // shadowed.
            if (trackedInventory.getInventory().equals(inventory)) {
                return trackedInventory;
            }
        }
        return null;
    }

    public TrackedInventory findByPlayer(Player player) {
        for (TrackedInventory trackedInventory : tracked) {
            // Assumes no tracked entry has a null player, otherwise this throws before pruning can
            // drop it.
            if (trackedInventory.getPlayer().equals(player)) {
                return trackedInventory;
            }
        }
        return null;
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        TrackedInventory inv = findByInventory(event.getInventory());

        if(inv != null) {
            untrack(inv);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Cast assumes only players click inventories.
        Player player = (Player) event.getWhoClicked();

        TrackedInventory inv = findByInventory(event.getInventory());

        // Clicks by other viewers of the same inventory are not cancelled and not handled.
        if(inv != null && inv.getPlayer().equals(player)) {
            inv.handleClick(event.getRawSlot());
            // Cancelling keeps items from moving in a tracked inventory.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        TrackedInventory toUntrack = findByPlayer(event.getPlayer());

        if(toUntrack != null) {
            untrack(toUntrack);
        }
    }

    @Override
    public void run() {
        prune();
    }

}
