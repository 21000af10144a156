/*
 * Tracks open inventory menus and feeds Bukkit events and a repeating tick to them. The
 * constructor registers the instance as a listener and schedules run every 10 server ticks, and
 * each run calls onUpdate on every tracked menu. A click in a tracked inventory by its menu's
 * player goes to onClickSlot and is then cancelled. Closing the inventory or the player quitting
 * drops the menu from the list. Menus enter the list only through addMenu.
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

public class MenuManager extends BukkitRunnable implements Listener{
    // 菜单管理
    private List<InventoryMenu> menus = new ArrayList<>();
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event){
        Player player = (Player) event.getWhoClicked();
        InventoryMenu menu = findMenuByInventory(event.getInventory());
        if(menu == null) return;
        if(!menu.getPlayer().equals(player)) return;
        menu.onClickSlot(event.getRawSlot());
        
        // TODO 选择安全的MenuItem
        event.setCancelled(true);
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event){
        InventoryMenu menu = findMenuByInventory(event.getInventory());
        // A close on an untracked inventory gives null here, and removing null from the list just
        // returns false.
        removeMenu(menu);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        InventoryMenu menu = findMenuByPlayer(event.getPlayer());
        // 玩家离开关闭菜单
        if(menu != null) removeMenu(menu);
    }
    
    public InventoryMenu findMenuByInventory(Inventory inventory){
        for (InventoryMenu menu : menus) {
            if(menu.getInventory().equals(inventory)) return menu;
        }
        return null;
    }
    
    @Override
    public void run() {
        tickAll();
    }
    
    public MenuManager() {
        // 注册监听器
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // 注册MenuManager计时器
        this.runTaskTimer(Matrix.getInstance(), 0, 10);
    }
    
    public InventoryMenu findMenuByPlayer(Player player){
        for (InventoryMenu menu : menus) {
            if (menu.getPlayer().equals(player)) return menu;
        }
        return null;
    }
    
    public void tickAll(){
        menus.forEach(
                (menu) -> {
                    menu.onUpdate();
                }
        );
    }
    
    public void addMenu(InventoryMenu inventoryMenu){
        menus.add(inventoryMenu);
    }
    
    public void removeMenu(InventoryMenu inventoryMenu){
        menus.remove(inventoryMenu);
    }
}
