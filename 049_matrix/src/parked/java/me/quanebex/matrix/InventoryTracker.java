/*
 * Keeps a list of InventoryMenu objects and drives them from both Bukkit events and a repeating
 * task. The constructor registers the listener and schedules run every 10 ticks starting at once,
 * so Matrix.getInstance() must already be available when it is built. Each run calls onClick on
 * every tracked menu. A click inside a tracked menu by that menu's own player passes the raw slot
 * to setSize and is cancelled, while quitting or closing an inventory removes the matching menu.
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

public class InventoryTracker extends BukkitRunnable implements Listener {

    private List<InventoryMenu> menus = new ArrayList<>();

    public void tickAll() {
        menus.forEach(InventoryMenu::onClick);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        InventoryMenu menu = findMenu(e.getPlayer());
        if (menu != null) removeMenu(menu);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        InventoryMenu menu = findMenu(e.getInventory());
        removeMenu(menu);
    }

    public void removeMenu(InventoryMenu menu) {
        menus.remove(menu);
    }

    public InventoryMenu findMenu(Inventory inventory) {
        for (InventoryMenu menu : this.menus) {
            // Returns the first match in insertion order, so if two menus share an inventory only
            // the earlier one is ever found.
            if (menu.getInventory().equals(inventory)) return menu;
        }
        return null;
    }

    public void addMenu(InventoryMenu menu) {
        menus.add(menu);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        InventoryMenu menu = findMenu(event.getInventory());
        if (menu == null) return;
        // Other players clicking the same inventory are ignored and their clicks are not
        // cancelled.
        if (!menu.getPlayer().equals(player)) return;
        menu.setSize(event.getRawSlot());
        event.setCancelled(true);
    }

    public InventoryTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        runTaskTimer(Matrix.getInstance(), 0L, 10L);
    }

    @Override
    public void run() {
        tickAll();
    }

    public InventoryMenu findMenu(Player player) {
        for (InventoryMenu menu : this.menus) {
            // Same first-match rule as the inventory lookup: a player with several menus only ever
            // has the oldest one found or removed on quit.
            if (menu.getPlayer().equals(player)) return menu;
        }
        return null;
    }

}
