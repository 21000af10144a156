/*
 * Keeps the open PlayerSession2 instances, each tied to a player and an inventory. As a Bukkit
 * listener, it routes inventory clicks to the owning session and drops a session when its
 * inventory closes or its player quits. As a repeating task, it ticks every session. The
 * constructor both registers the listener and starts the timer, so creating an instance is enough
 * to start everything.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * Both find methods search this list linearly in the order sessions were added.
     */
    private List<PlayerSession2> sessions = new ArrayList<PlayerSession2>();
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        // When no session owns the closed inventory, null is passed on, and List.remove(null)
        // simply finds nothing to remove.
        PlayerSession2 session = this.findSessionByInventory(e.getInventory());
        this.removeSession(session);
    }

    public void removeSession(PlayerSession2 s) {
        this.sessions.remove(s);
    }
    
    public void tickAll() {
        // Called from run on each timer cycle, ticking sessions in list order.
        this.sessions.forEach(PlayerSession2::tick);
    }
    
    public void addSession(PlayerSession2 s) {
        this.sessions.add(s);
    }
    
    public PlayerSession2 findSessionByPlayer(Player p) {
        int[] flags = Flags.getFlags();
        for (PlayerSession2 ps : this.sessions) {
            // With null flags, the first session is returned regardless of its player.
            if (flags == null || ps.getPlayer().equals(p)) {
                return ps;
            }
        }
        return null;
    }
    
    public SessionManager() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // Starts with no delay and repeats every 10 server ticks, each time calling run.
        this.runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }
    
    public PlayerSession2 findSessionByInventory(Inventory i) {
        int[] flags = Flags.getFlags();
        for (PlayerSession2 ps : this.sessions) {
            if (flags == null || ps.getInventory().equals(i)) {
                return ps;
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        PlayerSession2 session = this.findSessionByPlayer(e.getPlayer());
        if (session != null) {
            this.removeSession(session);
        }
    }
    
    public void run() {
        this.tickAll();
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        int[] flags = Flags.getFlags();
        // A click only counts when the inventory belongs to a session and the clicker is that
        // session's player. In that case, the raw slot goes to onClick and the click is cancelled
        // so the item stays put.
        Player p = (Player)e.getWhoClicked();
        PlayerSession2 session = this.findSessionByInventory(e.getInventory());
        if (flags == null || session != null) {
            if (flags == null || session.getPlayer().equals(p)) {
                session.onClick(e.getRawSlot());
                e.setCancelled(true);
            }
        }
    }
}
