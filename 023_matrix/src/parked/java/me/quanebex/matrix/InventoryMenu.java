/*
 * Base class for player-owned menus: the constructor builds a Bukkit inventory with a
 * colour-translated title and then registers the menu with the plugin's menu manager, while
 * close() shuts the owner's view and unregisters it. Subclasses supply click handling and refresh
 * logic. Equality and hashing use owner, inventory, title and size.
 */
package me.quanebex.matrix;

import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Getter
public abstract class InventoryMenu {
    /**
     * Holds the raw title with '&' codes; only the inventory receives the translated form.
     */
    private String title;
    private Inventory inventory;
    private Player owner;
    private int size;

    public InventoryMenu(Player owner, String title, int size) {
        this.owner = owner;
        this.title = title;
        this.size = size;
        // A null holder gives an inventory with no InventoryHolder; '&' colour codes become
        // section-sign codes, so "&aShop" displays in green.
        this.inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));
        // Registration runs inside the superclass constructor, before any subclass field
        // initialisers, so the manager receives a partly built subclass instance.
        Matrix.getInstance().getMenuManager().register(this);
    }

    public void close() {
        owner.closeInventory();

        Matrix.getInstance().getMenuManager().unregister(this);
    }

    public abstract void handleClick(int slot);

    public void reopen() {
        // The same Inventory object is shown again, so slot changes made by refresh() appear
        // without building a new inventory.
        owner.closeInventory();
        owner.openInventory(inventory);
    }

    public abstract void refresh();

    // Lets subclasses restrict equality to menus of a compatible type
    public boolean canEqual(Object other) {
        return other instanceof InventoryMenu;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InventoryMenu)) {
            return false;
        }
        InventoryMenu other = (InventoryMenu) o;
        // Asking the other side keeps equals symmetric when a subclass narrows canEqual to its own
        // type.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisOwner = this.getOwner();
        Object otherOwner = other.getOwner();
        if (thisOwner == null ? otherOwner != null : !thisOwner.equals(otherOwner)) {
            return false;
        }
        Object thisInventory = this.getInventory();
        Object otherInventory = other.getInventory();
        if (thisInventory == null ? otherInventory != null : !thisInventory.equals(otherInventory)) {
            return false;
        }
        Object thisTitle = this.getTitle();
        Object otherTitle = other.getTitle();
        if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) {
            return false;
        }
        return this.getSize() == other.getSize();
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object owner = getOwner();
        // Each step multiplies by 59 and uses 43 for null, over the same fields equals compares,
        // so equal menus get equal hashes.
        result = result * 59 + (owner == null ? 43 : owner.hashCode());
        Object inventory = getInventory();
        result = result * 59 + (inventory == null ? 43 : inventory.hashCode());
        Object title = getTitle();
        result = result * 59 + (title == null ? 43 : title.hashCode());
        result = result * 59 + getSize();
        return result;
    }
}
