/*
 * Static helpers that build Bukkit ItemStacks of a given material and give them a coloured display
 * name, lore, durability or enchantments, plus one reader that gives a printable name for a stack.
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
    * Falls back to the material's enum constant name, such as DIAMOND_SWORD, when the stack has no
    * meta or its meta has no display name.
    */
   public static String getItemName(ItemStack item) {
      if (!item.hasItemMeta()) {
         return item.getType().name();
      }
      ItemMeta meta = item.getItemMeta();
      return !meta.hasDisplayName() ? item.getType().name() : meta.getDisplayName();
   }

   /**
    * The name and each lore line go through translateAlternateColorCodes, so "&aSword" becomes
    * green text; loreString must not be null because it is streamed directly.
    */
   public static ItemStack createItem(Material materials, String displayName, short damage, List<String> loreString) {
      ItemStack ss = new ItemStack(materials);
      ss.setDurability(damage);
      ItemMeta itemMeta = ss.getItemMeta();
      itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
      itemMeta.setLore(loreString.stream().map(str -> ChatColor.translateAlternateColorCodes('&', str)).collect(Collectors.toList()));
      ss.setItemMeta(itemMeta);
      return ss;
   }

   /**
    * Same as createItem, except that durability stays at the new stack's default.
    */
   public static ItemStack createItemWithLore(Material materials, String displayName, List<String> loreString) {
      ItemStack ss = new ItemStack(materials);
      ItemMeta itemMeta = ss.getItemMeta();
      itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
      itemMeta.setLore(loreString.stream().map(str -> ChatColor.translateAlternateColorCodes('&', str)).collect(Collectors.toList()));
      ss.setItemMeta(itemMeta);
      return ss;
   }

   /**
    * addEnchantments and addEnchantment apply Bukkit's checks, so an enchantment that does not fit
    * the material, or a level outside its normal range, throws instead of being added.
    */
   public static ItemStack createEnchantedItem(Material materials, Map<Enchantment, Integer> enchant) {
      ItemStack ss = new ItemStack(materials);
      ss.addEnchantments(enchant);
      return ss;
   }

   public static ItemStack createTwoEnchantedItem(Material materials, Enchantment enchant1, int level1, Enchantment enchant2, int level2) {
      ItemStack ss = new ItemStack(materials);
      ss.addEnchantment(enchant1, level1);
      ss.addEnchantment(enchant2, level2);
      return ss;
   }

   public static ItemStack createEnchantedItemWithLevel(Material materials, Enchantment enchant, int level) {
      ItemStack ss = new ItemStack(materials);
      ss.addEnchantment(enchant, level);
      return ss;
   }

   public static ItemStack createNamedItem(Material materials, String displayName) {
      ItemStack ss = new ItemStack(materials);
      ItemMeta itemMeta = ss.getItemMeta();
      itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
      ss.setItemMeta(itemMeta);
      return ss;
   }
}
