/*
 * Base for menus tied to one player. The constructor builds a holderless Bukkit inventory,
 * translates '&' colour codes in the displayed title and registers the menu with the plugin's menu
 * manager. close unregisters it. Subclasses supply onOpen and onClick, and reopen closes and
 * reopens the same inventory for the player.
 */
package me.quanebex.matrix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class InventoryMenu {
    private Player player;

    private Inventory inventory;

    private int size;

    private String title;

    public void reopen(){
        this.player.closeInventory();
        this.player.openInventory(inventory);
    }

    public String getTitle() {
        return this.title;
    }

    public InventoryMenu(Player player, String title, int size) {
        this.player = player;
        this.title = title;
        this.size = size;
        // Only the displayed name is translated, so getTitle returns the raw title still
        // containing its '&' codes.
        this.inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));
        // Registration runs inside the base constructor, so a subclass's own fields are still
        // unset when the manager receives this object.
        Matrix.getInstance().getMenuManager().register(this);
    }

    public abstract void onOpen();


    public abstract void onClick(final int item);


    public Player getPlayer() {
        return this.player;
    }

    public void close() {
        this.player.closeInventory();
        // Closing the view comes before unregistering. A menu that is never closed stays
        // registered.
        Matrix.getInstance().getMenuManager().unregister(this);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final InventoryMenu that = (InventoryMenu)o;
        if (this.size != that.size) {
            return false;
        }
        playerMatches: {
            if (this.player != null) {
                if (this.player.equals(that.player)) {
                    break playerMatches;
                }
            }
            else if (that.player == null) {
                break playerMatches;
            }
            return false;
        }
        if (this.inventory != null) {
            if (this.inventory.equals(that.inventory)) {
                return this.title != null ? this.title.equals(that.title) : that.title == null;
            }
        }
        else if (that.inventory == null) {
            return this.title != null ? this.title.equals(that.title) : that.title == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using the 31-multiplier pattern, so
        // equal menus share a hash code.
        int result = (this.player != null) ? this.player.hashCode() : 0;
        result = 31 * result + ((this.inventory != null) ? this.inventory.hashCode() : 0);
        result = 31 * result + ((this.title != null) ? this.title.hashCode() : 0);
        result = 31 * result + this.size;
        return result;
    }

    public int getSize() {
        return this.size;
    }
}
