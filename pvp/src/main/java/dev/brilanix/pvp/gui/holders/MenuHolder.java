/*
 * Creates a Bukkit inventory with this object as its holder, so code can tell menu inventories
 * apart by their holder.
 */
package dev.brilanix.pvp.gui.holders;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class MenuHolder implements InventoryHolder {

    private final Inventory inventory;

    public MenuHolder(@NonNull String title, int rows) {
        this.inventory = Bukkit.createInventory(this, rows, title);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
