/*
 * Static factories that each build a fresh single-item ItemStack of one Material and apply
 * enchantments, a display name, lore or durability. Names and lore lines go through '&' colour
 * translation, so "&cSword" becomes a red "Sword". getItemName reads back the display name, or
 * falls back to the material name.
 */
package me.quanebex.matrix;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {
    public static String getItemName(ItemStack stack) {
        // Both a missing meta and a meta without a display name fall back to the enum constant
        // name, such as DIAMOND_SWORD.
        if (!stack.hasItemMeta()) {
            return stack.getType().name();
        }

        ItemMeta itemMeta = stack.getItemMeta();
        if (!itemMeta.hasDisplayName()) {
            return stack.getType().name();
        }

        return itemMeta.getDisplayName();
    }

    public static ItemStack createItemWithEnchantment(Material material, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(material);
        // Bukkit's addEnchantment rejects an enchantment that cannot go on this material, or a
        // level outside its range, with IllegalArgumentException; addEnchantments applies the same
        // check to each entry.
        stack.addEnchantment(enchantment, level);
        return stack;
    }

    public static ItemStack createItemWithEnchantments(Material material, Map<Enchantment, Integer> map) {
        ItemStack stack = new ItemStack(material);
        stack.addEnchantments(map);
        return stack;
    }
    public static ItemStack createNamedItem(Material material, String name) {
        ItemStack stack = new ItemStack(material);
        ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // getItemMeta returns a copy, so the name only appears on the stack once the edited meta
        // is written back here.
        stack.setItemMeta(itemMeta);
        return stack;
    }
    public static ItemStack createItemWithLore(Material material, String name, List<String> lore) {
        ItemStack stack = new ItemStack(material);
        ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // Each lore line is translated separately, and the list order is kept.
        itemMeta.setLore(lore.stream().map(l -> ChatColor.translateAlternateColorCodes('&', l)).collect(Collectors.toList()));
        stack.setItemMeta(itemMeta);
        return stack;
    }

    public static ItemStack createItemWithEnchantmentPair(Material material, Enchantment enchantment, int levelEnchantment, Enchantment enchantment1, int levelEnchantment1) {
        ItemStack stack = new ItemStack(material);
        stack.addEnchantment(enchantment, levelEnchantment);
        // If both arguments name the same enchantment, this second call replaces the first level.
        stack.addEnchantment(enchantment1, levelEnchantment1);
        return stack;
    }
    public static ItemStack createItemWithDurability(Material material, String name, short durability, List<String> lore) {
        ItemStack stack = new ItemStack(material);
        stack.setDurability(durability);
        ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemMeta.setLore(lore.stream().map(l -> ChatColor.translateAlternateColorCodes('&', l)).collect(Collectors.toList()));
        stack.setItemMeta(itemMeta);
        return stack;
    }

}
