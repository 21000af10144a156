/*
 * Static helpers that build Bukkit ItemStacks with display names, lore, enchantments or the
 * unbreakable flag. Names and lore go through '&' color translation, so "&a" in config text
 * becomes a chat color code. Every builder returns a new single item; unbreakable changes and
 * returns the stack it is given. Meta edits follow the same pattern each time: read the meta,
 * change it, write it back.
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

public class ItemStackUtils {

    /**
     * addEnchantment throws IllegalArgumentException if an enchantment cannot apply to the
     * material or the level is out of range.
     */
    public static ItemStack createEnchanted(Material material, Enchantment enchantment, int level, Enchantment enchantment2, int level2) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantment(enchantment,level);
        itemStack.addEnchantment(enchantment2,level2);
        return itemStack;
    }

    public static ItemStack createNamed(Material material,String name) {
        ItemStack itemStack = new ItemStack(material);
        // getItemMeta hands back a copy, so edits take effect only after setItemMeta.
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',name));
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * lore must not be null; each line is color-translated and keeps its order.
     */
    public static ItemStack createNamed(Material material,String name,short durability,List<String> lore) {
        ItemStack itemStack = new ItemStack(material);
        itemStack.setDurability(durability);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',name));
        itemMeta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&',s)).collect(Collectors.toList()));
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    public static ItemStack createEnchanted(Material material, Enchantment enchantment, int level){
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantment(enchantment,level);
        return itemStack;
    }

    /**
     * Alters the stack passed in rather than copying it.
     */
    public static ItemStack unbreakable(ItemStack itemStack){
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Uses the Spigot extension of ItemMeta to set the flag.
        itemMeta.spigot().setUnbreakable(true);
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Same result as the four-argument createNamed, minus the durability.
     */
    public static ItemStack createWithLore(Material material,String name,List<String> lore){
        ItemStack stack = new ItemStack(material);
        ItemMeta itemMeta = stack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',name));
        itemMeta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&',s)).collect(Collectors.toList()));
        stack.setItemMeta(itemMeta);
        return stack;
    }

    /**
     * Falls back to the material's enum name, such as DIAMOND_SWORD, when no custom name is set; a
     * custom name comes back with its color codes intact.
     */
    public static String getDisplayName(ItemStack stack) {
        return !stack.hasItemMeta() || !stack.getItemMeta().hasDisplayName() ? stack.getType().name() : stack.getItemMeta().getDisplayName();
    }

    /**
     * Each map entry gets the same checks as addEnchantment.
     */
    public static ItemStack createWithEnchantments(Material material, Map<Enchantment,Integer> enchantments){
        ItemStack itemStack = new ItemStack(material);
        itemStack.addEnchantments(enchantments);
        return itemStack;
    }

}
