/*
 * Builds arrays of single item stacks once, when the class loads, grouped as tools and the four
 * armor slots. The arrays are public, static and non-final, so any code can read, change or
 * replace them.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class KitItems {
    public static ItemStack[] tools;
    public static ItemStack[] helmets;
    public static ItemStack[] chestplates;
    public static ItemStack[] leggings;
    public static ItemStack[] boots;

    static {
        // Each ItemStack built from a Material alone holds an amount of one.
        tools = new ItemStack[] { new ItemStack(Material.IRON_SWORD), new ItemStack(Material.IRON_PICKAXE), new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.IRON_AXE), new ItemStack(Material.FISHING_ROD), new ItemStack(Material.TORCH) };
        // Material order differs between the armor arrays, so index 0 is diamond only for helmets
        // and iron for the other three slots.
        KitItems.boots = new ItemStack[] { new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.DIAMOND_BOOTS) };
        KitItems.leggings = new ItemStack[] { new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.LEATHER_LEGGINGS) };
        KitItems.chestplates = new ItemStack[] { new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.LEATHER_CHESTPLATE) };
        KitItems.helmets = new ItemStack[] { new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET), new ItemStack(Material.LEATHER_HELMET) };
    }
}
