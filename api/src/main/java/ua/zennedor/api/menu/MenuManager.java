/*
 * Routes Bukkit inventory events to Menu objects. An inventory belongs to a menu when its holder
 * is a Menu.Holder, and that holder supplies the menu's slot actions and its open and close
 * callbacks. The constructor registers this manager with the plugin's event system; until an
 * instance exists, no menu clicks, opens or closes are handled.
 */
package ua.zennedor.api.menu;

import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

public class MenuManager implements Listener {

    public MenuManager(Plugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent event) {
        Menu.Holder holder = getMenuHolder(event.getInventory());
        if (holder != null) {
            // The raw slot counts across both the top and the bottom inventory. Because a menu's
            // action array matches its inventory size, getClickAction returns null for slots in
            // the player's own inventory.
            Consumer<ClickType> action = holder.getClickAction(event.getRawSlot());
            if (action != null) {
                ClickType clickType = event.getClick();
                // Only left or right click types run the action; other click types, such as number
                // keys or drops, do nothing.
                if (clickType.isLeftClick() || clickType.isRightClick()) {
                    action.accept(clickType);
                }
            }
            // Every click in a menu is cancelled, whether or not it has an action, so items cannot
            // be taken or moved.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryOpenEvent(InventoryOpenEvent event) {
        Menu.Holder holder = getMenuHolder(event.getInventory());
        if (holder != null) {
            Runnable openAction = holder.getOpenAction();
            if (openAction != null) {
                openAction.run();
            }
        }
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent event) {
        Menu.Holder holder = getMenuHolder(event.getInventory());
        if (holder != null) {
            Runnable closeAction = holder.getCloseAction();
            if (closeAction != null) {
                closeAction.run();
            }
        }
    }

    private Menu.Holder getMenuHolder(Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();
        if (holder != null && holder instanceof Menu.Holder) {
            return (Menu.Holder) holder;
        }
        return null;
    }
}
