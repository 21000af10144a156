/*
 * Base for per-player menus: the constructor builds an ownerless inventory whose title has '&'
 * colour codes translated, then registers itself with the plugin's menu registry. Subclasses fill
 * it in populate and handle clicks in onClick, while close both shuts the view and unregisters.
 * Lombok equality covers all four fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Getter
@EqualsAndHashCode
public abstract class InventoryMenu {
    private Player player;
    private Inventory inventory;
    private String title;
    private int size;

    public InventoryMenu(Player player, String title, int size) {
        this.player = player;
        this.title = title;
        this.size = size;
        // Bukkit rejects chest sizes that are not a multiple of 9.
        this.inventory = Bukkit.createInventory(null, size,
                ChatColor.translateAlternateColorCodes('&',title));

        Matrix.getInstance().getMenuRegistry().register(this);
    }

    public abstract void populate();

    public abstract void onClick(int slot);

    public void reopen() {
        // Reopens the existing inventory without calling populate, so it shows the current
        // contents and leaves the registry untouched.
        getPlayer().closeInventory();
        getPlayer().openInventory(getInventory());
    }

    public void close() {
        getPlayer().closeInventory();
        Matrix.getInstance().getMenuRegistry().unregister(this);
    }
}
