/*
 * Null-safe helpers for an ItemStack's material: a null stack yields airName or Material.AIR, and
 * any other stack yields its own type.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemMaterials {

    private final static String airName = "";

    public static String getTypeName(ItemStack stack) {
        if (stack == null) {
            return airName;
        }
        return stack.getType().name();
    }

    public static Material getMaterial(ItemStack stack) {
        if (stack == null) {
            return Material.AIR;
        }
        return stack.getType();
    }

}
