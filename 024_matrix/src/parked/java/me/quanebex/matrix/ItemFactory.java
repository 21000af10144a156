package me.quanebex.matrix;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactory {

    /**
     * Create an enchanted item
     *
     * @param type the type of the item
     * @param enchantments the enchantments to apply to the item (key is enchantment and value is level)
     * @return the ItemStack created
     */
    public static ItemStack createEnchanted(final Material type, final Map<Enchantment, Integer> enchantments) {
        // addEnchantments applies the map in one call. Bukkit rejects an enchantment that cannot
        // go on this material, or a level outside its allowed range, with an exception.
        ItemStack item = new ItemStack(type);
        item.addEnchantments(enchantments);
        return item;
    }

    /**
     * Create an item with a custom (display) name
     *
     * @param type the type of item to create
     * @param name the name of the item
     * @return the ItemStack created
     */
    public static ItemStack createNamed(final Material type, final String name) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        // '&' colour codes in the name become section-sign codes. Any other text passes through
        // unchanged.
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates an item stack with a specified type, name, and lore
     *
     * @param type the type of item to create
     * @param name the name of the item
     * @param lore the list of lines for the item's lore
     * @return the newly created item stack
     */
    public static ItemStack createWithLore(final Material type, final String name, final List<String> lore) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // Each lore line is translated separately and the result is collected into a new list, so
        // the caller's list is not modified.
        meta.setLore(lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList()));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates an item stack with a specified type, name, durability and lore
     *
     * @param type the type of item to create
     * @param name the name of the item
     * @param durability the durability value of the item
     * @param lore the list of lines for the item's lore
     * @return the newly created item stack
     */
    public static ItemStack createWithDurabilityAndLore(final Material type, final String name, final short durability, final List<String> lore) {
        ItemStack item = new ItemStack(type);
        // Durability is set before the meta is fetched, and the fetched meta is written back after
        // the name and lore are applied.
        item.setDurability(durability);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList()));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates an item stack with a specified type and enchantment
     *
     * @param type the type of item to create
     * @param enchantment the enchantment to apply to the item
     * @param level the level of the enchantment
     * @return the newly created item stack
     */
    public static ItemStack createWithEnchantment(final Material type, final Enchantment enchantment, final int level) {
        ItemStack item = new ItemStack(type);
        // addEnchantment throws if the enchantment does not apply to this material or the level is
        // out of range. It never forces an unsafe enchantment.
        item.addEnchantment(enchantment, level);
        return item;
    }

    /**
     * Creates an item stack with a specified type and two enchantments
     *
     * @param type the type of item to create
     * @param enchantment1 the first enchantment to apply to the item
     * @param level1 the level of the first enchantment
     * @param enchantment2 the second enchantment to apply to the item
     * @param level2 the level of the second enchantment
     * @return the newly created item stack
     */
    public static ItemStack createWithTwoEnchantments(final Material type, final Enchantment enchantment1, final int level1, final Enchantment enchantment2, final int level2) {
        ItemStack item = new ItemStack(type);
        // The enchantments are applied in order. If the second one fails, the exception propagates
        // and no item is returned.
        item.addEnchantment(enchantment1, level1);
        item.addEnchantment(enchantment2, level2);
        return item;
    }

    /**
     * Describes an item stack
     *
     * @param item the item to get description
     * @return material name if item doesn't have a display name, otherwise the display name
     */
    public static String describe(final ItemStack item) {
        // An item with no meta cannot have a display name, so the material name is used without
        // creating meta.
        if (!item.hasItemMeta()) {
            return item.getType().name();
        }
        ItemMeta meta = item.getItemMeta();
        // A meta without a display name falls back to the enum name, for example DIAMOND_SWORD.
        return meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
    }

}
