/*
 * Fixed lists of item stacks, grouped as tools and the four armour slots, each built with Bukkit's
 * one-item ItemStack constructor.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The arrays are public, static and mutable, and each entry is one shared ItemStack, so changing
 * an element or its amount affects every later reader. The tools array has seven entries and each
 * armour array has three. An index doesn't mean the same tier across arrays: boots start with iron
 * and helmets with diamond.
 */
public class DefaultGear {
    // Tools
    public static ItemStack[] tools = new ItemStack[]{
            new ItemStack(Material.IRON_SWORD),
            new ItemStack(Material.IRON_PICKAXE),
            new ItemStack(Material.DIAMOND_SWORD),
            new ItemStack(Material.DIAMOND_AXE),
            new ItemStack(Material.IRON_AXE),
            new ItemStack(Material.FISHING_ROD),
            new ItemStack(Material.TORCH)
    };

    // Boots
    public static ItemStack[] boots = new ItemStack[]{
            new ItemStack(Material.IRON_BOOTS),
            new ItemStack(Material.LEATHER_BOOTS),
            new ItemStack(Material.DIAMOND_BOOTS)
    };

    // Legs
    public static ItemStack[] leggings = new ItemStack[]{
            new ItemStack(Material.IRON_LEGGINGS),
            new ItemStack(Material.DIAMOND_LEGGINGS),
            new ItemStack(Material.LEATHER_LEGGINGS)
    };

    // Body
    public static ItemStack[] chestplates = new ItemStack[]{
            new ItemStack(Material.IRON_CHESTPLATE),
            new ItemStack(Material.DIAMOND_CHESTPLATE),
            new ItemStack(Material.LEATHER_CHESTPLATE)
    };

    // Helmet
    public static ItemStack[] helmets = new ItemStack[]{
            new ItemStack(Material.DIAMOND_HELMET),
            new ItemStack(Material.IRON_HELMET),
            new ItemStack(Material.LEATHER_HELMET)
    };
}
