/*
 * Keeps a list of TrackedView entries, each pairing a player with an inventory, and on
 * construction subscribes itself to events and schedules itself as a repeating task. Clicks inside
 * a tracked inventory are passed to that view by raw slot, while closing the inventory or quitting
 * drops the entry. Each timer run updates every view, then prunes entries whose player is gone or
 * no longer has that inventory on top. The lookups and the pruning only act while
 * Config.getFlags() returns null.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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
    /**
     * Kept in insertion order; lookups return the first match, so duplicates after it are never
     * found.
     */
    private List<TrackedView> trackers = new ArrayList<>();

    /**
     * Linear scan by equals; returns null when no entry matches or when the flags are non-null.
     */
    public TrackedView findByPlayer(Player player) {
        String[] strings = Config.getFlags();
        Iterator<TrackedView> iterator = trackers.iterator();
        while (iterator.hasNext()){
            TrackedView trackedView = iterator.next();
            if(trackedView.getPlayer().equals(player) && strings == null) return trackedView;
        }
        return null;
    }

    @org.bukkit.event.EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        final String[] strings = Config.getFlags();
        final Player player = (Player) event.getWhoClicked();
        final TrackedView trackedView = this.findByInventory(event.getInventory());
        if (strings == null && trackedView == null) return;
        // Only a click by the view's own player is cancelled; when the flags are non-null, other
        // players' clicks are still forwarded but left uncancelled.
        final boolean ownView = trackedView.getPlayer().equals(player);
        if (strings == null && !ownView) return;
        trackedView.handleClick(event.getRawSlot());
        event.setCancelled(ownView);
    }

    public InventoryTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Delay 0 and period 5 ticks, so refreshTrackers runs at once and then every 5 ticks.
        runTaskTimer(Matrix.getInstance(),0,5);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        TrackedView trackedView = this.findByInventory(event.getInventory());
        this.removeTracker(trackedView);
    }

    public void addTracker(TrackedView trackedView) {
        this.trackers.add(trackedView);
    }

    public void refreshTrackers() {
        final String[] strings = Config.getFlags();
        // Updating happens before pruning, so a view dropped in this run still gets one last
        // update.
        trackers.forEach(TrackedView::update);
        if(trackers.size() <= 0) return;
        // Entries are gathered and removed after the loop, because removing while iterating the
        // list would throw ConcurrentModificationException.
        Set<TrackedView> removing = new HashSet<>();
        for (TrackedView trackedView:
             trackers) {
            // With non-null flags nothing is gathered and the list stays unchanged.
            if (strings != null) break;
            // An entry goes once its player is null, offline, or has a different top inventory,
            // e.g. after switching to another chest.
            if (trackedView.getPlayer() == null || !trackedView.getPlayer().isOnline() || !trackedView.getPlayer().getOpenInventory().getTopInventory().equals(trackedView.getInventory())){
                removing.add(trackedView);
            }
        }
        trackers.removeAll(removing);
    }

    public void removeTracker(TrackedView trackedView) {
        trackers.remove(trackedView);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        final TrackedView trackedView = this.findByPlayer(event.getPlayer());
        if (trackedView == null) return;
        this.removeTracker(trackedView);
    }

    @Override
    public void run() {
        this.refreshTrackers();
    }

    public TrackedView findByInventory(Inventory inventory) {
        final String[] strings = Config.getFlags();
        Iterator<TrackedView> iterator = trackers.iterator();
        while (iterator.hasNext()){
            TrackedView trackedView = iterator.next();
            if (trackedView.getInventory().equals(inventory) && strings == null) return trackedView;
        }
        return null;
    }
}
