/*
 * Static item helpers: building an ItemStack from a configuration section, and comparing two
 * stacks through Bukkit's isSimilar, which ignores stack amount.
 */
package dev.brilanix.pvp.utils;

import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtil {

    /**
     * Needs material, then applies optional data as durability, amount, colour-translated name and
     * lore, enchants written as NAME:LEVEL, and flags upper-cased to ItemFlag names; "SHARPNESS:3"
     * would split into name and level 3.
     */
    public static ItemStack getItemBySection(@NonNull ConfigurationSection sec) {
        ItemStack item = new ItemStack(Material.getMaterial(sec.getString("material")));
        ItemMeta meta = item.getItemMeta();
        if (sec.contains("data")) item.setDurability((short) sec.getInt("data"));
        if (sec.contains("amount")) item.setAmount(sec.getInt("amount"));
        if (sec.contains("name")) meta.setDisplayName(TextUtil.stylish(sec.getString("name")));
        if (sec.contains("lore")) meta.setLore(TextUtil.stylish(sec.getStringList("lore")));
        if (sec.contains("enchants")) {
            for (String ench : sec.getStringList("enchants")) {
                String[] args = ench.split(":");
                // The true argument lets the level exceed the enchantment's normal maximum.
                meta.addEnchant(Enchantment.getByName(args[0]), Integer.parseInt(args[1]), true);
            }
        }
        if (sec.contains("flags")) {
            for (String flag : sec.getStringList("flags")) {
                meta.addItemFlags(ItemFlag.valueOf(flag.toUpperCase()));
            }
        }
        // The meta is a copy, so none of the changes above reach the item until it is set back
        // here.
        item.setItemMeta(meta);

        return item;
    }

    public static boolean isSimilar(@NonNull ItemStack itemStack1, @NonNull ItemStack itemStack2) {
        return itemStack1.isSimilar(itemStack2);
    }
}
