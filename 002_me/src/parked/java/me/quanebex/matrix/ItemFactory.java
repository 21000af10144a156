package me.quanebex.matrix;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static helpers that build item stacks. Names and lore use '&' as the color-code prefix, so
 * "&cSword" becomes the section-sign form "§cSword".
 */
public class ItemFactory {

	/**
	 * 创建带有特定名字特定Lore的特定耐久物品
	 * 
	 * @param m
	 *            物品类型
	 * @param displayName
	 *            物品名字, 支持& 颜色代码
	 * @param durability
	 *            耐久
	 * @param lore
	 *            看{@link #createItemWithLore(Material, String, List)}
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack createDurableItem(Material m, String displayName, short durability, List<String> lore) {
		ItemStack output = new ItemStack(m);
		output.setDurability(durability);
		ItemMeta meta = output.getItemMeta();
		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
		// Each lore line is translated on its own. An empty list gives empty lore, and a null list
		// throws a NullPointerException.
		meta.setLore(lore.stream().map(login -> ChatColor.translateAlternateColorCodes('&', login))
				.collect(Collectors.toList()));
		// Changes to the meta take effect only once they are written back here.
		output.setItemMeta(meta);
		return output;
	}

	/**
	 * 创建带有特定名字特定Lore的物品
	 * 
	 * @param m
	 *            物品类型
	 * @param displayName
	 *            物品名字, 支持& 颜色代码
	 * @param lore
	 *            物品Lore, 每行支持& 颜色代码
	 */
	public static ItemStack createItemWithLore(Material m, String displayName, List<String> lore) {
		ItemStack output = new ItemStack(m);
		ItemMeta meta = output.getItemMeta();
		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
		meta.setLore(lore.stream().map(login -> ChatColor.translateAlternateColorCodes('&', login))
				.collect(Collectors.toList()));
		output.setItemMeta(meta);
		return output;
	}

	/**
	 * 创建带有附魔的物品
	 * 
	 * @param m
	 *            物品类型
	 * @param enchant
	 *            附魔
	 * @param level
	 *            等级
	 */
	public static ItemStack createEnchantedItem(Material m, Enchantment enchant, int level) {
		ItemStack output = new ItemStack(m);
		// The checked addEnchantment throws if the enchantment does not fit this item type or the
		// level is outside its range.
		output.addEnchantment(enchant, level);
		return output;
	}

	/**
	 * 获取物品的名字, 否则获取物品类型的名字
	 * 
	 * @param item
	 *            物品
	 */
	public static String getItemName(ItemStack item) {
		// A returned display name already holds translated color codes.
		if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
			return item.getItemMeta().getDisplayName();
		} else {
			// Without a custom name this returns the enum constant, e.g. "DIAMOND_SWORD", not a
			// player-facing name.
			return item.getType().name();
		}
	}

	/**
	 * 创建带有特定名字的物品
	 * 
	 * @param m
	 *            物品类型
	 * @param displayName
	 *            物品名字, 支持& 颜色代码
	 */
	public static ItemStack createNamedItem(Material m, String displayName) {
		ItemStack output = new ItemStack(m);
		ItemMeta meta = output.getItemMeta();
		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
		output.setItemMeta(meta);
		return output;
	}

	/**
	 * 创建带有附魔的物品
	 * 
	 * @param m
	 *            物品类型
	 * @param enchantments
	 *            附魔表 - [附魔, 等级]
	 */
	public static ItemStack createItemWithEnchantments(Material m, Map<Enchantment, Integer> enchantments) {
		ItemStack output = new ItemStack(m);
		output.addEnchantments(enchantments);
		return output;
	}

	/**
	 * 创建带有附魔的物品
	 * 
	 * @param m
	 *            物品类型
	 * @param enchantment1
	 *            附魔1
	 * @param level1
	 *            附魔1等级
	 * @param enchantment2
	 *            附魔2
	 * @param level2
	 *            附魔2等级
	 */
	public static ItemStack createDoubleEnchantedItem(Material m, Enchantment enchantment1, int level1, Enchantment enchantment2, int level2) {
		ItemStack output = new ItemStack(m);
		output.addEnchantment(enchantment1, level1);
		output.addEnchantment(enchantment2, level2);
		return output;
	}

}
