/*
 * Static factories that each build a new ItemStack of one material and then add enchantments, a
 * durability value or item meta, plus a reader that returns a stack's display name. Names and lore
 * go through ChatColor.translateAlternateColorCodes with '&' as the marker, so codes written as
 * '&' plus a code character become colour codes. Each method that edits meta changes the object
 * returned by getItemMeta and then writes it back with setItemMeta before returning the stack.
 */
package me.quanebex.matrix;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.Flags;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackUtil {
    public static ItemStack createEnchanted(Material type, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(type);
        // Bukkit's addEnchantment throws IllegalArgumentException when the enchantment or level
        // does not fit the item type, so these factories fail instead of returning an unenchanted
        // stack.
        stack.addEnchantment(enchantment, level);
        return stack;
    }

    public static ItemStack createEnchantedPair(Material type, Enchantment enchantment1, int level1, Enchantment enchantment2, int level2) {
        ItemStack stack = new ItemStack(type);
        stack.addEnchantment(enchantment1, level1);
        stack.addEnchantment(enchantment2, level2);
        return stack;
    }

    public static ItemStack createWithEnchantments(Material type, Map<Enchantment, Integer> enchantments) {
        ItemStack stack = new ItemStack(type);
        stack.addEnchantments(enchantments);
        return stack;
    }

    public static ItemStack createNamedWithLore(Material type, String name, List<String> lore) {
        final ItemStack stack = new ItemStack(type);
        final ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // Each lore line is translated on its own into a new list, and a null lore list throws
        // when it is streamed.
        itemMeta.setLore(lore.stream().map(l -> ChatColor.translateAlternateColorCodes('&', l)).collect(Collectors.toList()));
        stack.setItemMeta(itemMeta);
        return stack;
    }

    public static ItemStack createNamedWithLoreDurability(Material type, String name, short durability, List<String> lore) {
        final ItemStack stack = new ItemStack(type);
        stack.setDurability(durability);
        final ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemMeta.setLore(lore.stream().map(l -> ChatColor.translateAlternateColorCodes('&', l)).collect(Collectors.toList()));
        stack.setItemMeta(itemMeta);
        return stack;
    }

    public static ItemStack createNamed(Material type, String name) {
        final ItemStack stack = new ItemStack(type);
        final ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        stack.setItemMeta(itemMeta);
        return stack;
    }

    public static String getDisplayName(ItemStack stack) {
        boolean strict = Flags.getFlags() != 0;
        // the fallbacks to the material name only apply with the strict flag
        if (strict && !stack.hasItemMeta()) return stack.getType().name();
        final ItemMeta itemMeta = stack.getItemMeta();
        // Example with the flag set: a STONE stack that has meta but no custom name returns
        // "STONE", the enum constant name, not a formatted name.
        if (strict && !itemMeta.hasDisplayName()) return stack.getType().name();
        return itemMeta.getDisplayName();
    }
}
