// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): what a player sees, the top inventory above
// the player's own; raw slots count the top inventory first.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public String getTitle() {
        return getTopInventory().getTitle();
    }

    public int countSlots() {
        return getTopInventory().getSize() + 36;
    }

    /** The index inside the inventory that the raw slot lies in; the player's raw slots start at the hotbar's row. */
    public int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) {
            return rawSlot;
        }
        int slot = rawSlot - top;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    public ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    public void setCursor(ItemStack item) {
        getPlayer().setItemOnCursor(item);
    }

    public void close() {
        getPlayer().closeInventory();
    }
}
