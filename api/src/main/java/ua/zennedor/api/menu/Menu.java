package ua.zennedor.api.menu;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * An inventory menu for one player that links each slot to a click action. MenuManager finds the
 * menu through its Holder.
 */
public class Menu {

    private final Player player;
    private final Inventory inventory;
    private final Consumer<ClickType>[] actions;

    private Runnable openAction;
    private Runnable closeAction;

    public Menu(Player player, InventoryType type, String title) {
        this.player = player;
        this.inventory = Bukkit.createInventory(new Holder(this), type, title);
        // One action slot per slot of the inventory type's default size.
        this.actions = new Consumer[type.getDefaultSize()];
    }

    public Menu(Player player, int rows, String title) {
        this.player = player;
        // Rows are multiplied by 9 slots; Bukkit requires a multiple of 9, so rows must be between
        // 1 and 6.
        this.inventory = Bukkit.createInventory(new Holder(this), rows * 9, title);
        this.actions = new Consumer[rows * 9];
    }

    public void open() {
        this.player.openInventory(this.inventory);
    }

    /**
     * @param slot slot
     * @return Items on target slot of menu
     */
    public ItemStack getItem(int slot) {
        // Checked against the actions length, so the inventory and the action array must be the
        // same size.
        Preconditions.checkArgument(slot >= 0 && slot < actions.length, "index");
        return this.inventory.getItem(slot);
    }

    /**
     * Sets item on target slot of menu
     *
     * @param slot   target
     * @param item   item stack instance
     * @param action click action
     */
    public void addItem(int slot, ItemStack item, Consumer<ClickType> action) {
        Preconditions.checkArgument(slot >= 0 && slot < actions.length, "index");
        // A null action leaves the item shown but makes clicks on it do nothing.
        this.actions[slot] = action;
        this.inventory.setItem(slot, item);
    }

    /**
     * Sets item on target slot of menu
     *
     * @param slot target
     * @param item new item stack instance
     */
    public void addItem(int slot, ItemStack item) {
        this.addItem(slot, item, null);
    }

    /**
     * Sets air on target slot of menu
     *
     * @param slot target
     */
    public void removeItem(int slot) {
        this.addItem(slot, null);
    }

    /**
     * Sets action on menu open
     *
     * @param openAction run when menu were open
     */
    public void setOpenAction(Runnable openAction) {
        this.openAction = openAction;
    }

    /**
     * Sets action on menu close
     *
     * @param closeAction run when menu were closed
     */
    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * Takes the inventory and actions as given; click dispatch needs the inventory holder to be a
     * Holder of this menu.
     */
    public Menu(Player player, Inventory inventory, Consumer<ClickType>[] actions) {
        this.player = player;
        this.inventory = inventory;
        this.actions = actions;
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * Inventory holder that ties a Bukkit inventory back to its menu.
     */
    public class Holder implements InventoryHolder {

        public final Menu parent;

        @Override
        public Inventory getInventory() {
            return this.parent.inventory;
        }

        public Consumer<ClickType> getClickAction(int slot) {
            // Raw slots outside the menu, such as the player's own inventory, return no action.
            return slot >= 0 && slot < this.parent.actions.length ? this.parent.actions[slot] : null;
        }

        public Runnable getOpenAction() {
            return this.parent.openAction;
        }

        public Runnable getCloseAction() {
            return this.parent.closeAction;
        }

        public Menu getParent() {
            return this.parent;
        }

        public Holder(Menu parent) {
            this.parent = parent;
        }
    }
}
