/*
 * Fixed pools of stock items, grouped as tools and one array per armour slot, are built once in a
 * static initializer when the class is first used. The arrays and their ItemStacks are public and
 * mutable, so any change a caller makes to an element is seen by every other reader of that pool.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class DefaultKits {
    public static ItemStack[] tools;
    public static ItemStack[] boots;
    public static ItemStack[] leggings;
    public static ItemStack[] chestplates;
    public static ItemStack[] helmets;
    static {
        tools = new ItemStack[]{
            new ItemStack(Material.IRON_SWORD),
            new ItemStack(Material.IRON_PICKAXE),
            new ItemStack(Material.DIAMOND_SWORD),
            new ItemStack(Material.DIAMOND_AXE),
            new ItemStack(Material.IRON_AXE),
            new ItemStack(Material.FISHING_ROD),
            new ItemStack(Material.TORCH)
        };
        boots = new ItemStack[]{
            new ItemStack(Material.IRON_BOOTS),
            new ItemStack(Material.LEATHER_BOOTS),
            new ItemStack(Material.DIAMOND_BOOTS)
        };
        leggings = new ItemStack[]{
            new ItemStack(Material.IRON_LEGGINGS),
            new ItemStack(Material.DIAMOND_LEGGINGS),
            new ItemStack(Material.LEATHER_LEGGINGS)
        };
        chestplates = new ItemStack[]{
            new ItemStack(Material.IRON_CHESTPLATE),
            new ItemStack(Material.DIAMOND_CHESTPLATE),
            new ItemStack(Material.LEATHER_CHESTPLATE)
        };
        helmets = new ItemStack[]{
            new ItemStack(Material.DIAMOND_HELMET),
            new ItemStack(Material.IRON_HELMET),
            new ItemStack(Material.LEATHER_HELMET)
        };
    }
}
