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
 * Static helpers that build Bukkit ItemStacks. They can add one, two or a map of enchantments, set
 * a display name and lore with '&' colour codes translated, set a durability value, or mark an
 * item unbreakable through the Spigot meta. getItemName gives a readable name for any item. The
 * meta helpers fetch the item's meta, edit it and write it back with setItemMeta, because the
 * edits only reach the item through that call. The suppressed deprecations cover setDurability and
 * spigot().setUnbreakable.
 */
@SuppressWarnings("deprecation")
public class ItemFactory {
	public static ItemStack createEnchantedItem(Material material, Enchantment extra, int extraLevel) {
		ItemStack item = new ItemStack(material);
		// addEnchantment rejects an enchantment that does not fit the material or a level outside
		// its range, so an unsuitable pair throws instead of returning an item.
		item.addEnchantment(extra, extraLevel);
		return item;
	}
	
	/**
	 * Changes the item that is passed in and returns that same instance, so it can wrap another
	 * factory call.
	 */
	public static ItemStack applyUnbreakable(ItemStack item) {
		final ItemMeta im = item.getItemMeta();
        im.spigot().setUnbreakable(true);
        item.setItemMeta(im);
        return item;
	}
	
	public static ItemStack createDoubleEnchantedItem(Material type, Enchantment firstEnc, int firstEncLevel,
            Enchantment secondEnc, int secondEncLevel) {
        final ItemStack item = new ItemStack(type);
        item.addEnchantment(firstEnc, firstEncLevel);
        item.addEnchantment(secondEnc, secondEncLevel);
        return item;
	}
	
	public static ItemStack createMultiEnchantedItem(Material type, Map<Enchantment, Integer> map) {
		final ItemStack item = new ItemStack(type);
        item.addEnchantments(map);
        return item;
	}
	
	public static ItemStack createLoreItem(Material type, String displayName, short damage, List<String> lore) {
        final ItemStack item = new ItemStack(type);
        // Durability is set on the stack itself before its meta is fetched and written back.
        item.setDurability(damage);
        final ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        // Each lore line gets the same '&' translation as the name. A null lore list throws here.
        itemMeta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList()));
        item.setItemMeta(itemMeta);
        return item;
    }
	
	public static ItemStack createNamedLoreItem(Material type, String name, List<String> lore) {
        final ItemStack item = new ItemStack(type);
        final ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemMeta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList()));
        item.setItemMeta(itemMeta);
        return item;
    }
	
	public static ItemStack createNamedItem(Material type, String name) {
        final ItemStack item = new ItemStack(type);
        final ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(itemMeta);
        return item;
    }
	
	public static String getItemName(ItemStack item) {
        // A display name is used only when the item has meta and that meta has a name. Otherwise
        // the material's enum name is returned, e.g. DIAMOND_SWORD.
        return item.hasItemMeta() ? item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType().name() : item.getType().name();
    }
}
