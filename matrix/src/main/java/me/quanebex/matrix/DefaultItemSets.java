/*
 * Fixed groups of single-count ItemStacks, one group per equipment slot: weapons and tools, then
 * boots, leggings, helmets and chestplates in iron, diamond and leather. The arrays are public,
 * static and not final, so any caller can swap an array or change the shared ItemStack objects in
 * it, and every reader sees that change.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class DefaultItemSets {
    /**
     * Unlike the armor groups, this one mixes swords, a pickaxe, axes, a fishing rod and a torch.
     */
    public static ItemStack[] toolItems = new ItemStack[]{new ItemStack(Material.IRON_SWORD), new ItemStack(Material.IRON_PICKAXE), new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.IRON_AXE), new ItemStack(Material.FISHING_ROD), new ItemStack(Material.TORCH)};
    public static ItemStack[] bootItems = new ItemStack[]{new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.DIAMOND_BOOTS)};
    public static ItemStack[] leggingItems = new ItemStack[]{new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.LEATHER_LEGGINGS)};
    public static ItemStack[] helmetItems = new ItemStack[]{new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET), new ItemStack(Material.LEATHER_HELMET)};
    public static ItemStack[] chestplateItems = new ItemStack[]{new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.LEATHER_CHESTPLATE)};
}
