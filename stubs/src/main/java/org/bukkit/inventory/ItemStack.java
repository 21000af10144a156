// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): a stack of one material with its meta.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    protected ItemStack() {
        this(Material.AIR);
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        if (stack.meta != null) {
            this.meta = stack.meta.clone();
        }
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta; changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.AIR ? null : CraftItemFactory.instance().getItemMeta(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !CraftItemFactory.instance().isEmpty(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : CraftItemFactory.instance().asMetaFor(itemMeta, type);
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public boolean containsEnchantment(Enchantment ench) {
        return meta != null && meta.hasEnchant(ench);
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return meta == null ? 0 : meta.getEnchantLevel(ench);
    }

    public void addEnchantment(Enchantment ench, int level) {
        if (level < ench.getStartLevel() || level > ench.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level + ", bounds are "
                    + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        }
        addUnsafeEnchantment(ench, level);
    }

    public void addEnchantments(Map<Enchantment, Integer> enchantments) {
        enchantments.forEach(this::addEnchantment);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null) {
            itemMeta.addEnchant(ench, level, true);
            setItemMeta(itemMeta);
        }
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        enchantments.forEach(this::addUnsafeEnchantment);
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level > 0) {
            ItemMeta itemMeta = getItemMeta();
            itemMeta.removeEnchant(ench);
            setItemMeta(itemMeta);
        }
        return level;
    }

    /** The same item but perhaps for its amount. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) {
                copy.meta = meta.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (durability != 0) {
            result.put("damage", durability);
        }
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            ItemMeta m = meta;
            Map<String, Object> metaMap = new LinkedHashMap<>();
            if (m.hasDisplayName()) {
                metaMap.put("display-name", m.getDisplayName());
            }
            if (m.hasLore()) {
                metaMap.put("lore", m.getLore());
            }
            if (m.hasEnchants()) {
                Map<String, Object> enchants = new LinkedHashMap<>();
                m.getEnchants().forEach((e, l) -> enchants.put(e.getName(), l));
                metaMap.put("enchants", enchants);
            }
            result.put("meta", metaMap);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack stack = new ItemStack(Material.getMaterial(String.valueOf(args.get("type"))),
                args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1,
                args.containsKey("damage") ? ((Number) args.get("damage")).shortValue() : 0);
        Object metaMap = args.get("meta");
        if (metaMap instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) metaMap;
            ItemMeta itemMeta = stack.getItemMeta();
            if (m.get("display-name") != null) {
                itemMeta.setDisplayName(String.valueOf(m.get("display-name")));
            }
            if (m.get("lore") instanceof List) {
                itemMeta.setLore((List<String>) m.get("lore"));
            }
            if (m.get("enchants") instanceof Map) {
                ((Map<String, Object>) m.get("enchants")).forEach((name, level) ->
                        itemMeta.addEnchant(Enchantment.getByName(name), ((Number) level).intValue(), true));
            }
            stack.setItemMeta(itemMeta);
        }
        return stack;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
