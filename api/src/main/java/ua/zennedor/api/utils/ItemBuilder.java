package ua.zennedor.api.utils;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Collects an item's parts by chained calls; build makes the stack. Enchantments are added
 * without level limits.
 */
public class ItemBuilder {

    private Material material;
    private short durability;
    private int amount = 1;
    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchantments = Maps.newLinkedHashMap();

    public ItemBuilder material(Material material) {
        this.material = material;
        return this;
    }

    public ItemBuilder durability(short durability) {
        this.durability = durability;
        return this;
    }

    public ItemBuilder amount(int amount) {
        this.amount = amount;
        return this;
    }

    public ItemBuilder displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        this.lore = lore;
        return this;
    }

    public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
        this.enchantments.put(enchantment, level);
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material, amount, durability);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (displayName != null) meta.setDisplayName(displayName);
            if (lore != null && !lore.isEmpty()) meta.setLore(lore);
            enchantments.forEach((enchantment, level) -> meta.addEnchant(enchantment, level, true));
            item.setItemMeta(meta);
        }
        return item;
    }

}
