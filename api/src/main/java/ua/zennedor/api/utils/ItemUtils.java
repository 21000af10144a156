/*
 * Builds item stacks from configuration sections through ItemBuilder: material by name or numeric
 * id with an optional ":durability", amount defaulting to 1, colored name and lore, and
 * enchantments keyed by name. It also dyes leather armor and renders an item as text using
 * MinecraftTranslation for names and NumeralUtils for Roman-numeral enchantment levels.
 */
package ua.zennedor.api.utils;

import com.google.common.base.Joiner;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemUtils {

    public static ItemStack getItemFromSection(ConfigurationSection section) {
        // "STONE:1" gives the name STONE with durability 1. An all-digit first part is looked up
        // as a numeric id. A missing material key makes getString return null, so split throws.
        String[] material = section.getString("material").split(":");
        ItemBuilder itemBuilder = new ItemBuilder()
                .material(StringUtils.isNumeric(material[0])
                        ?Material.getMaterial(Integer.valueOf(material[0]))
                        :Material.getMaterial(material[0]))
                .durability(material.length > 1 ? Short.valueOf(material[1]) : 0)
                .amount(section.getInt("amount", 1))
                .displayName(ChatUtils.parseColor(section.getString("displayName")))
                .lore(ChatUtils.parseColor(section.getStringList("lore")));
        ConfigurationSection enchants = section.getConfigurationSection("enchants");
        // Each key is upper-cased and looked up by enchantment name, and its value is the level.
        // For example, "sharpness: 2" gives SHARPNESS at level 2.
        if (enchants != null)
            for (String enchantKey : enchants.getKeys(false))
                itemBuilder.addEnchantment(Enchantment.getByName(enchantKey.toUpperCase()), enchants.getInt(enchantKey));
        return itemBuilder.build();
    }

    public static ItemStack setColorArmor(ItemStack itemStack, Color color) {
        ItemMeta meta = itemStack.getItemMeta();
        // Only leather armor meta takes a color; other items come back unchanged, and the same
        // stack is returned either way.
        if (meta instanceof LeatherArmorMeta) {
            ((LeatherArmorMeta)meta).setColor(color);
            itemStack.setItemMeta(meta);
        }
        return itemStack;
    }

    public static String itemToString(ItemStack item) {
        StringBuilder sb = new StringBuilder(MinecraftTranslation.getLocalizedItemName(item.getType(), item.getDurability()));
        // The amount is appended only above 1, for example "<name> x3".
        if (item.getAmount() > 1)
            sb.append(" x").append(item.getAmount());
        if (!item.getEnchantments().isEmpty()) {
            sb.append(" (");
            // collect keeps the stream's encounter order even when the stream is parallel, so the
            // order follows the enchantment map's own iteration order, e.g. "(<enchant> II,
            // <enchant> III)".
            sb.append(Joiner.on(", ").join(item.getEnchantments().entrySet().parallelStream().map(entry -> enchantToString(entry.getKey(), entry.getValue())).collect(Collectors.toList())));
            sb.append(")");
        }
        return sb.toString();
    }

    public static String enchantToString(Enchantment enchantment, int level) {
        return MinecraftTranslation.getLocalizedEnchantmentName(enchantment) + " " + NumeralUtils.toRomanNumber(level);
    }

}
