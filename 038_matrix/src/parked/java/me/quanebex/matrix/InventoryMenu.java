/*
 * Base for a per-player chest menu. The constructor builds the Bukkit inventory, translating '&'
 * colour codes in the title, and registers the menu with the plugin's menu manager. close()
 * unregisters it, so a menu stays registered from construction until close. Subclasses supply
 * refresh and page switching. Equality covers player, inventory, title and size.
 */
package me.quanebex.matrix;

import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Getter
public abstract class InventoryMenu {
    private String title;
    private Inventory inventory;
    private Player player;
    private int size;

    public InventoryMenu(Player player, String title, int size) {
        this.player = player;
        this.title = title;
        this.size = size;
        // A null holder ties the inventory to no block or entity, and Bukkit's chest inventories
        // need a size that is a multiple of 9.
        this.inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));
        // This runs before any subclass constructor body, so the manager receives a partly built
        // subclass.
        Matrix.getInstance().getMenuManager().register(this);
    }

    public abstract void refresh();

    public abstract void setPage(int page);

    public void reopen() {
        // Closing first forces a fresh open of the same inventory object.
        player.closeInventory();
        player.openInventory(inventory);
    }

    public void close() {
        player.closeInventory();
        Matrix.getInstance().getMenuManager().unregister(this);
    }

    /**
     * Lets subclasses refuse equality with other menu types. equals calls it on the other object,
     * keeping the relation symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof InventoryMenu;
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
        if (!other.canEqual(this)) {
            return false;
        }
        Player thisPlayer = getPlayer();
        Player otherPlayer = other.getPlayer();
        if (thisPlayer == null ? otherPlayer != null : !thisPlayer.equals(otherPlayer)) {
            return false;
        }
        Inventory thisInventory = getInventory();
        Inventory otherInventory = other.getInventory();
        if (thisInventory == null ? otherInventory != null : !thisInventory.equals(otherInventory)) {
            return false;
        }
        String thisTitle = getTitle();
        String otherTitle = other.getTitle();
        if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) {
            return false;
        }
        return getSize() == other.getSize();
    }

    @Override
    public int hashCode() {
        int result = 1;
        Player thisPlayer = getPlayer();
        result = result * 59 + (thisPlayer == null ? 43 : thisPlayer.hashCode());
        Inventory thisInventory = getInventory();
        result = result * 59 + (thisInventory == null ? 43 : thisInventory.hashCode());
        String thisTitle = getTitle();
        result = result * 59 + (thisTitle == null ? 43 : thisTitle.hashCode());
        return result * 59 + getSize();
    }
}
