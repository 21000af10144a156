/*
 * Keeps open InventoryMenu sessions in one list and routes inventory events to them. The
 * constructor registers the listener and starts a task every 10 ticks that updates each session,
 * then drops any whose owner is offline or no longer has its inventory on top. Clicks reach a
 * session only from its owner; quit and close events remove it at once.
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

public class SessionManager extends BukkitRunnable implements Listener {
    private List<InventoryMenu> sessions = new ArrayList<>();

    public void removeSession(InventoryMenu session) {
        sessions.remove(session);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        InventoryMenu session = findByPlayer(player);
        if (session != null)
            removeSession(session);
    }

    public InventoryMenu findByPlayer(Player player) {
        for (InventoryMenu session : sessions) {
            // Returns the first session whose owner equals the player, or null if none matches.
            if (session.getOwner().equals(player)) return session;
        }
        return null;
    }

    @Override
    public void run() {
        cleanup();
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu session = findByInventory(event.getInventory());
        if (session == null) return;

        boolean owner = session.getOwner().equals(player);
        if (!owner) return;
        // The owner's click is passed on by raw slot and then cancelled, so items cannot be moved
        // in the menu.
        session.handleClick(event.getRawSlot());
        event.setCancelled(owner);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        removeSession(findByInventory(event.getInventory()));
    }

    public SessionManager() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        runTaskTimer(Matrix.getInstance(), 0, 10L);
    }

    public void cleanup() {
        // Every session is updated before pruning, so one about to be dropped still gets a final
        // update.
        sessions.forEach(InventoryMenu::update);

        if (sessions.size() > 0) {
            Set<InventoryMenu> toRemove = new HashSet<>();
            for (InventoryMenu session : sessions) {
                // A null or offline owner is caught first, because the open-inventory check below
                // would dereference it.
                if (session.getOwner() == null || !session.getOwner().isOnline()) {
                    toRemove.add(session);
                    continue;
                }

                boolean open = session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory());
                if (!open)
                    toRemove.add(session);
            }

            // Removal is batched after the loop, since removing from the ArrayList while iterating
            // it would throw ConcurrentModificationException.
            sessions.removeAll(toRemove);
        }
    }

    public InventoryMenu findByInventory(Inventory inventory) {
        for (InventoryMenu session : sessions) {
            if (session.getInventory().equals(inventory)) return session;
        }
        return null;
    }

    public void addSession(InventoryMenu session) {
        sessions.add(session);
    }
}
