/*
 * Static helpers that build Bukkit ItemStacks with enchantments, a display name, lore or
 * durability, plus an item-name lookup and a character-XOR string decoder. Names and lore have '&'
 * colour codes translated before they are stored. The factories that set metadata read the stack's
 * meta, edit it and write it back; each factory returns a fresh stack.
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

public class ItemUtil {
    public static ItemStack createEnchantedItem(final Material material, final Enchantment enchantment, final int level) {
        final ItemStack stack = new ItemStack(material);
        // Bukkit's addEnchantment throws IllegalArgumentException when the level is out of range
        // or the enchantment can't apply to this material.
        stack.addEnchantment(enchantment, level);
        return stack;
    }

    public static ItemStack createLoredItem(final Material material, final String name, final short durability, final List<String> lore) {
        final ItemStack stack = new ItemStack(material);
        stack.setDurability(durability);
        final ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList()));
        // getItemMeta hands out a copy, so the name and lore edits take effect only once the meta
        // is written back here.
        stack.setItemMeta(meta);
        return stack;
    }

    public static ItemStack createNamedItem(final Material material, final String name) {
        final ItemStack stack = new ItemStack(material);
        final ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        stack.setItemMeta(meta);
        return stack;
    }

    public static String getItemName(final ItemStack item) {
        if (!item.hasItemMeta()) {
            // Falls back to the enum constant name, e.g. DIAMOND_SWORD, when there is no meta; a
            // display name is returned with its colour codes already translated.
            return item.getType().name();
        }
        final ItemMeta meta = item.getItemMeta();
        return !meta.hasDisplayName() ? item.getType().name() : meta.getDisplayName();
    }

    public static ItemStack createEnchantedItemFromMap(final Material material, final Map<Enchantment, Integer> enchantments) {
        final ItemStack stack = new ItemStack(material);
        // Entries are applied with the same checks as addEnchantment, so an invalid entry throws.
        stack.addEnchantments(enchantments);
        return stack;
    }

    public static ItemStack createDoubleEnchantedItem(final Material material, final Enchantment first, final int firstLevel, final Enchantment second, final int secondLevel) {
        final ItemStack stack = new ItemStack(material);
        stack.addEnchantment(first, firstLevel);
        // If both enchantments are the same, the second level replaces the first.
        stack.addEnchantment(second, secondLevel);
        return stack;
    }

    /**
     * Same as createLoredItem except that durability is left at its default.
     */
    public static ItemStack createLoredNamedItem(final Material material, final String name, final List<String> lore) {
        final ItemStack stack = new ItemStack(material);
        final ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList()));
        stack.setItemMeta(meta);
        return stack;
    }

    // XORs the characters from the end with two alternating keys
    public static String decryptString(String string) {
        final char[] data = new char[string.length()];
        // Each pass handles two indices: the loop's own decrement plus the one inside the body.
        // The last index and every second one below it get the first key; the others get the
        // second. For example, length 3 gives indices 2 and 0 the first key and index 1 the
        // second.
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (char)(string.charAt(i) ^ ((3 ^ 5) << 4 ^ (3 << 2 ^ 3)));
            --i;
            // Only an odd length reaches -1 here, on the final pass, and the guard stops the
            // write.
            if (i >= 0) {
                data[i] = (char)(string.charAt(i) ^ ((3 ^ 5) << 4 ^ 3));
            }
        }
        // Output length always equals input length. An empty input yields an empty string.
        return new String(data);
    }
}
