/*
 * Builds Bukkit ItemStack objects for a material, optionally with a colored display name, colored
 * lore, a durability value or enchantments, and reads back the name an item shows. Each builder
 * that edits meta creates a fresh stack, fetches its ItemMeta, changes that copy and writes it
 * back with setItemMeta, because edits to the fetched meta only reach the stack once it is set
 * again. Name and lore text pass through ChatColor.translateAlternateColorCodes with '&', so
 * "&aSword" becomes a section-sign color code followed by "Sword". All methods are static and
 * share no state.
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

public class ItemUtils {

    /**
     * Returns the custom display name when the item has meta with one, otherwise falls back to the
     * material's enum name, for example DIAMOND_SWORD.
     */
    public static String getItemName(ItemStack item) {
        if (item.hasItemMeta()) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta.hasDisplayName()) {
                return itemMeta.getDisplayName();
            }
        }
        return item.getType().name();
    }

    public static ItemStack createItemWithLore(Material material, String displayName, short data, List<String> loreLines) {
        ItemStack itemStack = new ItemStack(material);
        // The short value is stored as the stack's durability (its damage or data value) before
        // the meta is fetched and written back.
        itemStack.setDurability(data);

        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        // Each lore line is translated on its own and keeps its order, so an empty input list
        // gives empty lore.
        List<String> coloredLore = loreLines.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList());
        itemMeta.setLore(coloredLore);
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * addEnchantment rejects a level outside the enchantment's normal range or an enchantment that
     * cannot go on the material by throwing IllegalArgumentException, so the second enchantment is
     * only added if the first succeeded.
     */
    public static ItemStack createItemWithEnchantments(Material material, Enchantment enchant1, int level1, Enchantment enchant2, int level2) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantment(enchant1, level1);
        itemStack.addEnchantment(enchant2, level2);
        return itemStack;
    }

    public static ItemStack createNamedItem(Material material, String displayName) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * addEnchantments applies every map entry with the same checks as addEnchantment, and an empty
     * map leaves the item unenchanted.
     */
    public static ItemStack createItemWithEnchantmentMap(Material material, Map<Enchantment, Integer> enchants) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantments(enchants);
        return itemStack;
    }

    public static ItemStack createItemWithEnchantment(Material material, Enchantment enchant, int level) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantment(enchant, level);
        return itemStack;
    }

    /**
     * Same result as createItemWithLore except that durability is left at the new stack's default.
     */
    public static ItemStack createNamedItemWithLore(Material material, String displayName, List<String> loreLines) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta itemMeta = itemStack.getItemMeta();

        // Translate '&' color codes in the display name
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));

        // Using Stream API to process lore lines and apply color codes
        List<String> coloredLore = loreLines.stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());

        itemMeta.setLore(coloredLore);
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }
}
