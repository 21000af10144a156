/*
 * Tracks open inventory menus, routing clicks to the owning menu and dropping menus whose owner
 * quit, closed the window or is viewing something else. The constructor registers the listener and
 * schedules run every 10 ticks, so creating an instance starts it. Each run calls tick, which
 * updates every menu and then prunes stale ones. Menus enter only through registerMenu, and both
 * lookups scan the list linearly and return the first match.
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

public class GuiSessionTracker extends BukkitRunnable implements Listener {
    /**
     * Kept in insertion order, so when an inventory or player matches more than one menu, the
     * earliest registered wins.
     */
    private List<InventoryMenu> sessions = new ArrayList<>();

    public GuiSessionTracker() {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance());
        // 每0.5秒检测绑定的对象是否还在线
        runTaskTimer(Matrix.getInstance(), 0, 20 / 2);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent ev){
        Player player = ev.getPlayer();
        InventoryMenu session = findSessionByPlayer(player);
        if(session != null){
            unregisterMenu(session);
        }
    }

    public void tick() {
        // Updates run before pruning, so a menu that went stale since the last run still gets one
        // more update.
        sessions.forEach(InventoryMenu::update);
        if(sessions.size() > 0) {
            // 移除被关闭的玩家菜单
            Set<InventoryMenu> menusToRemove = new HashSet<>();
            // Removals are gathered in a set and applied after the loop, because removing from an
            // ArrayList while iterating it throws ConcurrentModificationException.
            for (InventoryMenu session : sessions) {
                boolean validate;
                if(session.getOwner() == null){
                    menusToRemove.add(session);
                    continue;
                }
                if(!session.getOwner().isOnline()){
                    menusToRemove.add(session);
                }
                // A menu survives only while its inventory is still the top inventory of the
                // owner's current view.
                validate = session.getOwner().getOpenInventory().getTopInventory().equals(session.getInventory());
                if(!validate){
                    menusToRemove.add(session);
                }
            }
            sessions.removeAll(menusToRemove);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent ev){
        InventoryMenu session = findSessionByInventory(ev.getInventory());
        unregisterMenu(session);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent ev){
        Player player = (Player) ev.getWhoClicked();
        InventoryMenu session = findSessionByInventory(ev.getInventory());
        if(session == null) return;
        // Clicks from anyone other than the owner are left to the server's normal handling.
        if(!session.getOwner().equals(player)) return;

        // Raw slot numbers count the top inventory's slots first, then the player's own inventory.
        session.handleClick(ev.getRawSlot());

        // Cancelling keeps items from moving, so the menu's contents stay fixed while it still
        // reacts to the slot.
        ev.setCancelled(true);
    }

    @Override
    public void run() {
        tick();
    }

    public InventoryMenu findSessionByInventory(Inventory inventory) {
        for (InventoryMenu session : sessions) {
            if (session.getInventory().equals(inventory)) {
                return session;
            }
        }

        return null;
    }

    public InventoryMenu findSessionByPlayer(Player player) {
        for (InventoryMenu session : sessions) {
            if (session.getOwner().equals(player)) {
                return session;
            }
        }

        return null;
    }

    public void registerMenu(InventoryMenu inventoryMenu) {
        sessions.add(inventoryMenu);
    }

    public void unregisterMenu(InventoryMenu inventoryMenu){
        sessions.remove(inventoryMenu);
    }
}
