package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Holds shared pools of single default armour pieces and tools for each slot, as public static
 * arrays that any code can read or replace. The material order differs between the arrays: helmets
 * start with diamond but chestplates start with iron, so the same index doesn't pick one tier
 * across slots.
 */
public class DefaultGear {
	public static ItemStack[] helmets = {
			new ItemStack(Material.DIAMOND_HELMET),
			new ItemStack(Material.IRON_HELMET),
			new ItemStack(Material.LEATHER_HELMET)
	  };
	  
	public static ItemStack[] chestplates = {
	    new ItemStack(Material.IRON_CHESTPLATE),
	    new ItemStack(Material.DIAMOND_CHESTPLATE),
	    new ItemStack(Material.LEATHER_CHESTPLATE)
	  };
	  
	public static ItemStack[] leggings = {
	    new ItemStack(Material.IRON_LEGGINGS),
	    new ItemStack(Material.DIAMOND_LEGGINGS),
	    new ItemStack(Material.LEATHER_LEGGINGS)
	  };
	  
	public static ItemStack[] boots = {
	    new ItemStack(Material.IRON_BOOTS),
	    new ItemStack(Material.LEATHER_BOOTS),
	    new ItemStack(Material.DIAMOND_BOOTS)
	  };
	  
	public static ItemStack[] tools = {
	    new ItemStack(Material.IRON_SWORD),
	    new ItemStack(Material.IRON_PICKAXE),
	    new ItemStack(Material.DIAMOND_SWORD),
	    new ItemStack(Material.DIAMOND_AXE),
	    new ItemStack(Material.IRON_AXE),
	    new ItemStack(Material.FISHING_ROD),
	    new ItemStack(Material.TORCH)
	  };
}
