/*
 * Holds fixed static arrays of stacks, one array for each equipment kind: weapons and tools,
 * boots, leggings, chestplates and helmets.
 */
package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EquipmentPool {
	/**
	 * Each ItemStack is built once with the default amount of one and is shared by every reader. A
	 * change to an array entry or to a stack's amount or meta is seen by every later user.
	 */
	public static ItemStack[] 	 weapons = new ItemStack[] {
		 new ItemStack(Material.IRON_SWORD),
         new ItemStack(Material.IRON_PICKAXE),
         new ItemStack(Material.DIAMOND_SWORD),
         new ItemStack(Material.DIAMOND_AXE),
         new ItemStack(Material.IRON_AXE),
         new ItemStack(Material.FISHING_ROD),
         new ItemStack(Material.TORCH)
	},
	boots 		 = new ItemStack[] {
		 new ItemStack(Material.IRON_BOOTS),
		 new ItemStack(Material.LEATHER_BOOTS),
         new ItemStack(Material.DIAMOND_BOOTS)
	},
	leggings 	 = new ItemStack[] {
		 new ItemStack(Material.IRON_LEGGINGS),
		 new ItemStack(Material.DIAMOND_LEGGINGS),
         new ItemStack(Material.LEATHER_LEGGINGS)
	},
	chestplates  = new ItemStack[] {
		 new ItemStack(Material.IRON_CHESTPLATE),
		 new ItemStack(Material.DIAMOND_CHESTPLATE),
		 new ItemStack(Material.LEATHER_CHESTPLATE)
	},
	helmets      = new ItemStack[] {
		 new ItemStack(Material.DIAMOND_HELMET),
		 new ItemStack(Material.IRON_HELMET),
		 new ItemStack(Material.LEATHER_HELMET)
	};
}
