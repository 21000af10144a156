/*
 * Builds single ItemStacks of a material, adding enchantments, a colour-translated display name,
 * lore or durability. One reader returns an item's visible name, falling back to the material
 * name.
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

public class ItemUtil {
   public static ItemStack createEnchantedItem(Material material, Enchantment enchantment, int level) {
      ItemStack stack = new ItemStack(material);
      // Bukkit's addEnchantment throws IllegalArgumentException if the enchantment does not fit
      // the material or the level is out of range.
      stack.addEnchantment(enchantment, level);
      return stack;
   }

   public static ItemStack createNamedItem(Material material, String name) {
      ItemStack stack = new ItemStack(material);
      ItemMeta meta = stack.getItemMeta();
      // Codes written with & become colour codes, so "&aHello" shows as green Hello.
      meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      stack.setItemMeta(meta);
      return stack;
   }

   public static ItemStack createLoreItem(Material material, String name, List<String> lore) {
      ItemStack stack = new ItemStack(material);
      ItemMeta meta = stack.getItemMeta();
      meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      // Each lore line is translated on its own; a null lore list throws NullPointerException when
      // streamed.
      meta.setLore(lore.stream().map((line) ->
        ChatColor.translateAlternateColorCodes('&', line)
      ).collect(Collectors.toList()));
      stack.setItemMeta(meta);
      return stack;
   }

   public static ItemStack createDoubleEnchantedItem(Material material, Enchantment enchantment1, int level1, Enchantment enchantment2, int level2) {
      ItemStack stack = new ItemStack(material);
      stack.addEnchantment(enchantment1, level1);
      stack.addEnchantment(enchantment2, level2);
      return stack;
   }

   public static ItemStack createEnchantedItemFromMap(Material material, Map<Enchantment, Integer> enchantments) {
      ItemStack stack = new ItemStack(material);
      // Every map entry goes through the same validity rules as addEnchantment; an empty map
      // leaves the item plain.
      stack.addEnchantments(enchantments);
      return stack;
   }

   public static String getItemName(ItemStack item) {
      // The fallbacks below run only when Flags.getFlags() is nonzero; with zero flags the display
      // name is read directly.
      boolean flag = Flags.getFlags() != 0;
      if (flag) {
         if (!item.hasItemMeta()) {
            // Items without meta, or whose meta has no display name, report the material's enum
            // name, for example DIAMOND_SWORD.
            return item.getType().name();
         }
      }

      ItemMeta meta = item.getItemMeta();
      if (flag) {
         if (!meta.hasDisplayName()) {
            return item.getType().name();
         }
      }

      return meta.getDisplayName();
   }

   public static ItemStack createItemWithDurability(Material material, String name, short durability, List<String> lore) {
      ItemStack stack = new ItemStack(material);
      // result and stack are the same object, so the durability set on stack and the meta set on
      // result both land on the one returned item.
      ItemStack result = stack;
      stack.setDurability(durability);
      ItemMeta meta = stack.getItemMeta();
      meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
      meta.setLore(lore.stream().map((line) -> {
         return ChatColor.translateAlternateColorCodes('&', line);
      }).collect(Collectors.toList()));
      result.setItemMeta(meta);
      return result;
   }
}
