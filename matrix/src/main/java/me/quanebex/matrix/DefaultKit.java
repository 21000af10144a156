/*
 * Static item pools of tools and armour pieces, one array per slot type, each entry a single-item
 * stack.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class DefaultKit {
    /**
     * The arrays and their stacks are shared static instances, so a change to an element or a
     * stack is seen by every reader.
     */
    public static ItemStack[] tools = new ItemStack[]{new ItemStack(Material.IRON_SWORD), new ItemStack(Material.IRON_PICKAXE), new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.IRON_AXE), new ItemStack(Material.FISHING_ROD), new ItemStack(Material.TORCH)};
    /**
     * Armour arrays differ in element order, e.g. helmets start with diamond while boots start
     * with iron, so picking the same index from each does not give one material tier.
     */
    public static ItemStack[] boots = new ItemStack[]{new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.DIAMOND_BOOTS)};
    public static ItemStack[] leggings = new ItemStack[]{new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.LEATHER_LEGGINGS)};
    public static ItemStack[] chestplates = new ItemStack[]{new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.LEATHER_CHESTPLATE)};
    public static ItemStack[] helmets = new ItemStack[]{new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET), new ItemStack(Material.LEATHER_HELMET)};
}
