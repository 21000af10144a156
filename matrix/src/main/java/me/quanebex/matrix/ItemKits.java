/*
 * Static pools of item stacks: tools, plus boots, leggings, chestplates and helmets in iron,
 * diamond and leather. The arrays are public and non-final, and each element is a single shared
 * ItemStack. Handing one out without cloning lets the receiver change the pool.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemKits {
   public static ItemStack[] tools = new ItemStack[] { new ItemStack(Material.IRON_SWORD), new ItemStack(Material.IRON_PICKAXE), new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.DIAMOND_AXE), new ItemStack(Material.IRON_AXE), new ItemStack(Material.FISHING_ROD), new ItemStack(Material.TORCH) };
   public static ItemStack[] boots;
   public static ItemStack[] leggings;
   public static ItemStack[] chestplates;
   public static ItemStack[] helmets;

   static {
      ItemKits.boots = new ItemStack[] { new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.LEATHER_BOOTS), new ItemStack(Material.DIAMOND_BOOTS) };
      ItemKits.leggings = new ItemStack[] { new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.LEATHER_LEGGINGS) };
      ItemKits.chestplates = new ItemStack[] { new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.LEATHER_CHESTPLATE) };
      ItemKits.helmets = new ItemStack[] { new ItemStack(Material.DIAMOND_HELMET), new ItemStack(Material.IRON_HELMET), new ItemStack(Material.LEATHER_HELMET) };
   }
}
