/*
 * Base for a per-player inventory menu: the constructor builds a Bukkit inventory titled with
 * colour-translated text and registers the instance with the plugin's GUI manager, and close
 * reverses that registration. Subclasses supply update and handleClick, and reopen reshows the
 * same inventory without touching registration.
 */
package me.quanebex.matrix;

import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class InventoryGui {

    @Getter
    private Player player;
    @Getter
    private Inventory inventory;
    @Getter
    private String title;
    @Getter
    private int size;

    public InventoryGui(Player player, String title, int size) {
        this.player = player;
        // Title
        this.title = title;
        // The field keeps the raw title, so getTitle returns the '&' codes, while the inventory
        // shown to the player gets the translated colours.
        String newTitle = ChatColor.translateAlternateColorCodes('&', title);
        // Size
        this.size = size;
        // Inventory
        this.inventory = Bukkit.createInventory(null, size, newTitle);
        // Register
        Matrix.getInstance().getGuiManager().register(this);
    }

    public boolean canEqual(Object other) {
        return other instanceof InventoryGui;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InventoryGui)) {
            return false;
        }
        InventoryGui other = (InventoryGui) o;
        // Asking the other object's canEqual keeps equals symmetric, because a subclass that
        // narrows canEqual then refuses a plain InventoryGui in either direction.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisPlayer = this.getPlayer();
        Object otherPlayer = other.getPlayer();
        if (thisPlayer == null ? otherPlayer != null : !thisPlayer.equals(otherPlayer)) {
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
        // Folds the same fields equals compares, with multiplier 59 and 43 for null; all
        // references null and size 9 give ((1*59+43)*59+43)*59+43 = 357642, then 357642*59+9 =
        // 21100887.
        int result = 1;
        Object player = this.getPlayer();
        result = result * 59 + (player == null ? 43 : player.hashCode());
        Object inventory = this.getInventory();
        result = result * 59 + (inventory == null ? 43 : inventory.hashCode());
        Object title = this.getTitle();
        result = result * 59 + (title == null ? 43 : title.hashCode());
        result = result * 59 + this.getSize();
        return result;
    }

    public abstract void update();

    public abstract void handleClick(int i);

    /**
     * Closes the player's open view, then drops this instance from the manager it joined in the
     * constructor.
     */
    public void close() {
        player.closeInventory();
        Matrix.getInstance().getGuiManager().unregister(this);
    }

    public void reopen() {
        this.player.closeInventory();
        this.player.openInventory(this.inventory);
    }
}
