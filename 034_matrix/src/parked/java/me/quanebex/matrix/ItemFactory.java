/*
 * Static helpers that build Bukkit ItemStacks of a material and set a display name, lore,
 * durability data, unbreakability or enchantments, translating '&' color codes in names and lore.
 * Methods that touch metadata take the stack's meta, change it, and then write it back with
 * setItemMeta, which is how Bukkit applies meta changes; skipping that last call would leave the
 * stack unchanged. getItemName reads the name back, falling back to the material.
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

public class ItemFactory {

    @SuppressWarnings("deprecation")
    public static ItemStack createStyledItem(Material material, String displayName, short data, List<String> lores) {
        ItemStack itemStack = new ItemStack(material);
        // The data value is stored through the deprecated durability setter, which is why the
        // warning is suppressed.
        itemStack.setDurability(data);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        // Each lore line is translated on its own; an empty list gives empty lore, and a null list
        // throws NullPointerException.
        itemMeta.setLore(lores.stream().map(it -> ChatColor.translateAlternateColorCodes('&', it)).collect(Collectors.toList()));
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    public static ItemStack makeUnbreakable(ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        // This uses the Spigot meta extension and changes and returns the same stack it was given
        // rather than a new one.
        itemMeta.spigot().setUnbreakable(true);
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    public static ItemStack createDoubleEnchanted(Material material, Enchantment first, int firstLevel, Enchantment second, int secondLevel) {
        ItemStack itemStack = new ItemStack(material);
        // addEnchantment rejects an enchantment that cannot go on this material or a level outside
        // its range with IllegalArgumentException, unlike addUnsafeEnchantment.
        itemStack.addEnchantment(first, firstLevel);
        itemStack.addEnchantment(second, secondLevel);
        return itemStack;
    }

    public static ItemStack createEnchanted(Material material, Enchantment enchantment, int level) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantment(enchantment, level);
        return itemStack;
    }

    public static ItemStack createNamedWithLore(Material material, String displayName, List<String> lores) {
        ItemStack itemStack;
        ItemMeta meta;
        (meta = (itemStack = new ItemStack(material)).getItemMeta())
                .setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        meta.setLore(lores.stream().map(it -> ChatColor.translateAlternateColorCodes('&', it)).collect(Collectors.toList()));
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack createWithEnchantments(Material material, Map<Enchantment, Integer> enchantments) {
        ItemStack itemStack = new ItemStack(material);
        // Every map entry goes through the same checks as addEnchantment.
        itemStack.addEnchantments(enchantments);
        return itemStack;
    }

    public static ItemStack createNamed(Material material, String name) {
        ItemStack itemStack;
        ItemMeta meta;
        (meta = (itemStack = new ItemStack(material)).getItemMeta()).setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static String getItemName(ItemStack item) {
        // Without meta or a custom name the enum name, such as DIAMOND_SWORD, is returned; a
        // custom name comes back already color-translated.
        if(!item.hasItemMeta())
            return item.getType().name();

        ItemMeta meta = item.getItemMeta();
        if(!meta.hasDisplayName()) {
            return item.getType().name();
        } else {
            return meta.getDisplayName();
        }
    }
}
