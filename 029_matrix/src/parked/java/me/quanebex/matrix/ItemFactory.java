/*
 * Static helpers that each build a fresh one-item ItemStack of the given material and then add
 * enchantments, a display name, lore or durability to it. Name and lore text goes through
 * ChatColor.translateAlternateColorCodes with '&', so callers write colour codes as "&a" and the
 * like. Named variants edit the stack's ItemMeta and then store it back with setItemMeta.
 * getItemDisplayName reads the other way, falling back to the material's enum name when no custom
 * name is set.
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

/**
 * Helpers for building item stacks.
 */
public class ItemFactory {
    /**
     * Creates an enchanted item.
     */
    public static ItemStack createEnchantedItem(Material material, Enchantment enchantment, int level) {
        ItemStack itemStack = new ItemStack(material);

        // Bukkit's addEnchantment rejects a level outside the enchantment's range or an
        // enchantment that does not fit the material by throwing IllegalArgumentException, so
        // callers must pass valid pairs.
        itemStack.addEnchantment(enchantment, level);

        return itemStack;
    }

    /**
     * Creates a double enchanted (dual enchanted) item.
     */
    public static ItemStack createDoubleEnchantedItem(Material material, Enchantment enchantment, int level, Enchantment extra, int extraLevel) {
        ItemStack itemStack = new ItemStack(material);

        itemStack.addEnchantment(enchantment, level);
        // Both go through the same checked call; passing the same enchantment twice leaves the
        // later level on the stack.
        itemStack.addEnchantment(extra, extraLevel);

        return itemStack;
    }

    /**
     * Creates a named item variation with durability.
     */
    public static ItemStack createNamedItemWithDurability(Material material, String name, short durability, List<String> lore) {
        ItemStack itemStack = new ItemStack(material);
        // Durability is set on the stack before its meta is fetched and stored back, so the value
        // is in place when setItemMeta runs.
        itemStack.setDurability(durability);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // Each lore line is translated on its own and gathered into a new list; a null lore list
        // throws NullPointerException at stream().
        itemMeta.setLore(lore.stream().map(loreLine -> ChatColor.translateAlternateColorCodes('&', loreLine)).collect(Collectors.toList()));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Creates a named item variation with lore.
     */
    public static ItemStack createNamedItemWithLore(Material material, String name, List<String> lore) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemMeta.setLore(lore.stream().map(loreLine -> ChatColor.translateAlternateColorCodes('&', loreLine)).collect(Collectors.toList()));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Every map entry is applied with the same level and applicability checks as addEnchantment,
     * so one bad entry makes the call throw.
     */
    public static ItemStack createItemWithEnchantMap(Material material, Map<Enchantment, Integer> map) {
        ItemStack itemStack = new ItemStack(material);

        itemStack.addEnchantments(map);

        return itemStack;
    }

    public static String getItemDisplayName(ItemStack itemStack) {
        if (itemStack.hasItemMeta()) {
            ItemMeta itemMeta = itemStack.getItemMeta();

            if (itemMeta.hasDisplayName()) {
                return itemMeta.getDisplayName();
            }
        }

        // With no meta or no custom name, the Material enum constant is returned, so an unnamed
        // diamond sword gives "DIAMOND_SWORD".
        return itemStack.getType().name();
    }

    /**
     * Creates a named item.
     */
    public static ItemStack createNamedItem(Material material, String name) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Only the display name is set, so any lore the meta already holds is kept as is.
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }
}
