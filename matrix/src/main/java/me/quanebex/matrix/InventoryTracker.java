/*
 * Keeps a list of open menus and drops each one when it stops being valid. The constructor
 * registers the tracker for events and starts a repeating prune, so each new instance does both.
 * Close and quit events untrack entries directly. Click events on a tracked inventory go to its
 * menu and are cancelled.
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

public class InventoryTracker extends BukkitRunnable implements Listener {
    private List<InventoryMenu> tracked = new ArrayList<>();

    public InventoryTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());

        // Runs with no delay, then every 10 ticks; each run calls prune.
        runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    public void track(InventoryMenu inv) {
        tracked.add(inv);
    }

    public void untrack(InventoryMenu inv) {
        tracked.remove(inv);
    }

    public void prune() {
        // Every entry is updated before the validity checks, so menus about to be dropped still
        // get one last update.
        tracked.forEach(InventoryMenu::update);

        if (tracked.size() > 0) {
            // Removals are gathered first and applied after the loop, because removing from the
            // list while iterating it would throw.
            Set<InventoryMenu> toRemove = new HashSet<>();

            for (InventoryMenu item : tracked) {
                // Drop entries whose player is gone or offline
                if (item.getOwner() == null || !item.getOwner().isOnline()) {
                    toRemove.add(item);
                    continue;
                }

                // Drop entries whose inventory is no longer open for the player
                if (!item.getOwner().getOpenInventory().getTopInventory().equals(item.getInventory())) {
                    toRemove.add(item);
                }
            }

            tracked.removeAll(toRemove);
        }
    }

    /**
     * Matches by equals and returns the first hit, or null if none.
     */
    public InventoryMenu findByInventory(Inventory inventory) {
        for (InventoryMenu trackedInventory : tracked) {
            if (trackedInventory.getInventory().equals(inventory)) {
                return trackedInventory;
            }
        }
        return null;
    }

    /**
     * Returns the first menu owned by the player, or null; if a player owns several, only the
     * earliest tracked is found.
     */
    public InventoryMenu findByPlayer(Player player) {
        for (InventoryMenu trackedInventory : tracked) {
            if (trackedInventory.getOwner().equals(player)) {
                return trackedInventory;
            }
        }
        return null;
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryMenu inv = findByInventory(event.getInventory());

        if(inv != null) {
            untrack(inv);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        InventoryMenu inv = findByInventory(event.getInventory());

        // Only the owner's clicks reach the menu; clicks in that inventory by anyone else are left
        // uncancelled.
        if(inv != null && inv.getOwner().equals(player)) {
            inv.handleClick(event.getRawSlot());
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        InventoryMenu toUntrack = findByPlayer(event.getPlayer());

        if(toUntrack != null) {
            untrack(toUntrack);
        }
    }

    @Override
    public void run() {
        prune();
    }

}
