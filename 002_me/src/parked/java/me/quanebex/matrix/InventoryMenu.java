/*
 * Base class for a player's chest-style menu. The constructor builds a Bukkit inventory of the
 * given size, with '&' colour codes in the title translated, and then registers the menu with the
 * Matrix menu manager. close() closes the player's view and unregisters the menu. Subclasses
 * supply click handling through onClick and onSlotClick.
 */
package me.quanebex.matrix;

import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract
class InventoryMenu {

    @Getter
    private int size;

    @Getter
    private Player player;

    @Getter
    private Inventory inventory;

    @Getter
    private String title;

    public InventoryMenu(Player player, String title, int size)
    {
        this.player = player;
        this.title = title;
        this.size = size;
        // Only the displayed title is translated, so getTitle still returns the raw text, for
        // example "&aShop".
        this.inventory = Bukkit.createInventory(null, size, ChatColor
          .translateAlternateColorCodes('&', title));

        // Registration runs inside this constructor, so a subclass is registered before its own
        // constructor body runs.
        Matrix
          .getInstance()
          .getMenuManager()
          .register(this);
    }

    /**
     * A subclass can override this to refuse equality with plain InventoryMenu instances.
     */
    public boolean canEqual(Object other) {
        return other instanceof InventoryMenu;
    }

    public abstract void onClick();

    public abstract void onSlotClick(int slot);

    public void close() {
        this.player.closeInventory();
        Matrix
          .getInstance()
          .getMenuManager()
          .unregister(this);
    }

    public void reopen()
    {
        // Unlike close(), reopening leaves the menu registered.
        player.closeInventory();
        player.openInventory(inventory);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InventoryMenu)) {
            return false;
        }
        InventoryMenu other = (InventoryMenu) o;
        // Asking the other side keeps equals symmetric when only one class overrides canEqual.
        if (!other.canEqual(this)) {
            return false;
        }

        Player thisPlayer = this.getPlayer();
        Player otherPlayer = other.getPlayer();
        if (thisPlayer == null ? otherPlayer != null : !thisPlayer.equals(otherPlayer)) {
            return false;
        }

        Inventory thisInventory = this.getInventory();
        Inventory otherInventory = other.getInventory();
        if (thisInventory == null ? otherInventory != null : !thisInventory.equals(otherInventory)) {
            return false;
        }

        String thisTitle = this.getTitle();
        String otherTitle = other.getTitle();
        if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle)) {
            return false;
        }

        return this.getSize() == other.getSize();
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        Player thisPlayer = this.getPlayer();
        // Null fields contribute 43, and each step multiplies by 59.
        result = result * 59 + (thisPlayer == null ? 43 : thisPlayer.hashCode());
        Inventory thisInventory = this.getInventory();
        result = result * 59 + (thisInventory == null ? 43 : thisInventory.hashCode());
        String thisTitle = this.getTitle();
        result = result * 59 + (thisTitle == null ? 43 : thisTitle.hashCode());
        result = result * 59 + this.getSize();
        return result;
    }

}
