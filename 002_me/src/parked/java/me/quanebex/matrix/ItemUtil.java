/*
 * Builds Bukkit item stacks from a material with a display name, lore, durability or enchantments,
 * translating '&' color codes in names and lore, and reads back an item's shown name. The naming
 * factories create a new stack, fetch its meta, edit it and store it back with setItemMeta.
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
 * Item metadata helpers.
 */
public class ItemUtil {

    /**
     * Durability is set on the stack before the meta is fetched. A null lore list fails at the
     * stream call.
     */
    public static ItemStack createItem(Material material, String name, short durability, List<String> lore) {
        ItemStack i = new ItemStack(material);
        i.setDurability(durability);

        ItemMeta meta = i.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        // Lore lines keep their order and are each translated, so "&aHi" becomes a green "Hi".
        meta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList()));
        i.setItemMeta(meta);

        return i;
    }

    public static ItemStack createEnchantedItem(Material material, Enchantment enchantment, int level) {
        ItemStack i = new ItemStack(material);
        // addEnchantment rejects a level or an enchantment that is not valid for the material by
        // throwing IllegalArgumentException.
        i.addEnchantment(enchantment, level);
        return i;
    }
    /**
     * Returns the display name of an item, falling back to the
     * material name when the item has no meta or no display name.
     * Does not mutate the input.
     *
     * @param item Item to describe.
     *
     * @return     Display name or material name.
     */
    public static String getItemName(ItemStack item) {
        final boolean guarded = GuardRegistry.getGuards() != null;
        // The meta checks run whether or not guards are registered.
        if (!item.hasItemMeta())
            return item.getType().name();

        ItemMeta meta = item.getItemMeta();
        // An item that has meta but no custom name still falls back, so an unnamed diamond sword
        // returns "DIAMOND_SWORD".
        if (!meta.hasDisplayName())
            return item.getType().name();

        return meta.getDisplayName();
    }


    /**
     * Works like createItem, but the durability is left at the stack's default.
     */
    public static ItemStack createItemWithLore(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(lore.stream()
                .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                .collect(Collectors.toList()));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createDoubleEnchantedItem(Material material, Enchantment enchantment1, int level1, Enchantment enchantment2, int level2) {
        ItemStack item = new ItemStack(material);
        item.addEnchantment(enchantment1, level1);
        item.addEnchantment(enchantment2, level2);
        return item;
    }

    public static ItemStack createItemWithEnchantments(Material material, Map<Enchantment, Integer> enchantments) {
        ItemStack item = new ItemStack(material);
        // Each map entry goes through the same validity check as addEnchantment.
        item.addEnchantments(enchantments);
        return item;
    }

    /**
     * No lore is set, so only the translated name is added to the meta.
     */
    public static ItemStack createNamedItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(meta);
        return item;
    }
}
