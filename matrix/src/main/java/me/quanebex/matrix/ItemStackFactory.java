/*
 * Builds new ItemStacks of a material with enchantments, a display name, lore or durability, and
 * reads a stack's name back. Names and lore pass through ChatColor.translateAlternateColorCodes
 * with '&', so "&c" becomes a colour code. getItemName returns that translated display name, or
 * falls back to the material's enum name.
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

public class ItemStackFactory {
   /**
    * Each map entry is applied through Bukkit's checked path, which throws
    * IllegalArgumentException for an enchantment or level the item cannot take.
    */
   public static ItemStack createEnchanted(Material material, Map<Enchantment, Integer> enchantments) {
      ItemStack stack = new ItemStack(material);
      stack.addEnchantments(enchantments);
      return stack;
   }

   public static ItemStack createCustom(Material material, String name, short durability, List<String> lore) {
      ItemStack stack;
      (stack = new ItemStack(material)).setDurability(durability);
      ItemMeta meta;
      (meta = stack.getItemMeta()).setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      // lore must be non-null because it is streamed; each line is translated into a new list.
      meta.setLore(lore.stream().map((line) -> {
         return ChatColor.translateAlternateColorCodes('&', line);
      }).collect(Collectors.toList()));
      stack.setItemMeta(meta);
      return stack;
   }

   /**
    * Bukkit checks that the enchantment fits the material and the level is in range, throwing
    * IllegalArgumentException otherwise.
    */
   public static ItemStack createWithEnchant(Material material, Enchantment enchantment, int level) {
      ItemStack stack = new ItemStack(material);
      stack.addEnchantment(enchantment, level);
      return stack;
   }

   public static ItemStack createNamed(Material material, String name) {
      ItemStack stack = new ItemStack(material);
      ItemMeta meta = stack.getItemMeta();
      meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      stack.setItemMeta(meta);
      return stack;
   }

   public static ItemStack createWithTwoEnchants(Material material, Enchantment enchantment, int level, Enchantment secondEnchantment, int secondLevel) {
      ItemStack stack = new ItemStack(material);
      stack.addEnchantment(enchantment, level);
      stack.addEnchantment(secondEnchantment, secondLevel);
      return stack;
   }

   public static ItemStack createNamedWithLore(Material material, String name, List<String> lore) {
      ItemStack stack = new ItemStack(material);
      ItemMeta meta;
      (meta = stack.getItemMeta()).setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      meta.setLore(lore.stream().map((line) -> {
         return ChatColor.translateAlternateColorCodes('&', line);
      }).collect(Collectors.toList()));
      stack.setItemMeta(meta);
      return stack;
   }

   /**
    * Stacks without meta or without a display name yield the enum name, e.g. "DIAMOND_SWORD".
    */
   public static String getItemName(ItemStack stack) {
      if (!stack.hasItemMeta()) {
         return stack.getType().name();
      } else {
         ItemMeta meta = stack.getItemMeta();
         return !meta.hasDisplayName() ? stack.getType().name() : meta.getDisplayName();
      }
   }
}
