/*
 * Static arrays of Bukkit item stacks grouped by equipment slot, with tools, leggings, helmets,
 * boots and chestplates each holding one stack per material.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class DefaultKitItems {
   /**
    * The single-Material ItemStack constructor gives every stack an amount of one.
    */
   public static ItemStack[] tools = new ItemStack[]{new ItemStack(Material.IRON_SWORD), new ItemStack(Material.IRON_PICKAXE), new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.IRON_AXE), new ItemStack(Material.FISHING_ROD), new ItemStack(Material.TORCH)};
   public static ItemStack[] leggings = new ItemStack[]{new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.LEATHER_LEGGINGS)};
   /**
    * Helmets, boots and chestplates are assigned in the static block below, so they are non-null
    * once the class has loaded.
    */
   public static ItemStack[] helmets;
   public static ItemStack[] boots;
   public static ItemStack[] chestplates;

   static {
      helmets = new ItemStack[]{new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET), new ItemStack(Material.LEATHER_HELMET)};
      boots = new ItemStack[]{new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.DIAMOND_BOOTS)};
      chestplates = new ItemStack[]{new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.LEATHER_CHESTPLATE)};
   }
}
