/*
 * Static arrays of single ItemStacks grouped by slot: seven tools, and three each of boots,
 * leggings, chestplates and helmets.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class KitItems {
    /**
     * These public non-final arrays and their stacks are shared instances, so changing an element
     * or a stack's amount changes it for every other reader.
     */
    public static ItemStack[] toolItems = {
            new ItemStack(Material.IRON_SWORD),
            new ItemStack(Material.IRON_PICKAXE),
            new ItemStack(Material.DIAMOND_SWORD),
            new ItemStack(Material.DIAMOND_AXE),
            new ItemStack(Material.IRON_AXE),
            new ItemStack(Material.FISHING_ROD),
            new ItemStack(Material.TORCH)
    };

    /**
     * The trailing comma after the last element is allowed and adds no null entry, so the length
     * stays 3.
     */
    public static ItemStack[] bootsItems = {
            new ItemStack(Material.IRON_BOOTS),
            new ItemStack(Material.LEATHER_BOOTS),
            new ItemStack(Material.DIAMOND_BOOTS),
    };

    public static ItemStack[] leggingItems = {
            new ItemStack(Material.IRON_LEGGINGS),
            new ItemStack(Material.DIAMOND_LEGGINGS),
            new ItemStack(Material.LEATHER_LEGGINGS)
    };

    public static ItemStack[] chestplateItems = {
            new ItemStack(Material.IRON_CHESTPLATE),
            new ItemStack(Material.DIAMOND_CHESTPLATE),
            new ItemStack(Material.LEATHER_CHESTPLATE)
    };

    public static ItemStack[] helmetItems = {
            new ItemStack(Material.DIAMOND_HELMET),
            new ItemStack(Material.IRON_HELMET),
            new ItemStack(Material.LEATHER_HELMET)
    };
}
