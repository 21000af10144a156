/*
 * Keeps a list of open menus, each tied to a player and an inventory, and passes that player's
 * clicks in the menu's inventory to the menu. The constructor registers it as a listener and
 * schedules run every 5 ticks. Each run updates every menu, then drops those whose player is null
 * or offline or no longer has the menu's inventory on top. Closing the inventory or quitting also
 * removes the menu.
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

public class MenuTracker extends BukkitRunnable implements Listener {
    private List<OpenMenu> menus;

    @Override
    public void run() {
        updateMenus();
    }

    @EventHandler
    public void handleInventoryClick(InventoryClickEvent event) {
        Player clicker = (Player) event.getWhoClicked();
        OpenMenu menu = findMenuByInventory(event.getInventory());
        boolean isClickee;
        // Returns without cancelling when no menu owns the inventory or the clicker is not its
        // player; otherwise the raw slot goes to the menu and the event is cancelled.
        if (!(menu != null && (isClickee = menu.getPlayer().equals(clicker)))) return;
        menu.handleClick(event.getRawSlot());
        event.setCancelled(isClickee);
    }

    @EventHandler
    public void handleInventoryClose(InventoryCloseEvent event) {
        OpenMenu menu = findMenuByInventory(event.getInventory());
        // When no menu matches, menu is null and removing it leaves the list unchanged.
        this.removeMenu(menu);
    }

    public OpenMenu findMenuByPlayer(Player player) {
        for (Object menu : menus) {
            if (((OpenMenu) menu).getPlayer().equals(player)) {
                return ((OpenMenu) menu);
            }
        }
        return null;
    }

    public void addMenu(OpenMenu menu) {
        this.menus.add(menu);
    }

    public void updateMenus() {
        menus.forEach(OpenMenu::update);
        if (menus.size() > 0) {
            // Stale menus are gathered first and removed after the loop, since removing inside the
            // for-each would throw a concurrent modification error.
            Set<OpenMenu> menus = new HashSet<>();
            for (OpenMenu menu : this.menus) {
                if (menu.getPlayer() == null || !menu.getPlayer().isOnline()) {
                    menus.add(menu);
                } else {
                    boolean lifecycle = menu.getPlayer().getOpenInventory().getTopInventory().equals(menu.getInventory());
                    if (!lifecycle) {
                        menus.add(menu);
                    }
                }
            }
            this.menus.removeAll(menus);
        }

    }

    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent event) {
        OpenMenu menu = findMenuByPlayer(event.getPlayer());
        if (menu != null) {
            this.removeMenu(menu);
        }
    }

    public void removeMenu(OpenMenu menu) {
        menus.remove(menu);
    }

    public OpenMenu findMenuByInventory(Inventory inventory) {
        for (Object menu : menus) {
            if (((OpenMenu) menu).getInventory().equals(inventory)) {
                return ((OpenMenu) menu);
            }
        }
        return null;
    }

    public MenuTracker() {
        this.menus = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        this.runTaskTimer(Matrix.getInstance(), 0, 5);
    }
}
