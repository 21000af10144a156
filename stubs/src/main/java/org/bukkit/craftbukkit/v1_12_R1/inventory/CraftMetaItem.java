// Stand-in for CraftBukkit's item meta: the plain meta every item has, with the attribute modifiers its tag holds.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.server.v1_12_R1.AttributeModifier;
import net.minecraft.server.v1_12_R1.EnumItemSlot;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private Map<EnumItemSlot, Multimap<String, AttributeModifier>> attributeModifiers = new EnumMap<>(EnumItemSlot.class);
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    /** The item's tags that this meta does not handle, kept as they are (the plug-ins' own keys). */
    net.minecraft.server.v1_12_R1.NBTTagCompound unhandledTags = new net.minecraft.server.v1_12_R1.NBTTagCompound();

    void copyFrom(CraftMetaItem other) {
        displayName = other.displayName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        enchantments = new LinkedHashMap<>(other.enchantments);
        flags = EnumSet.copyOf(other.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : other.flags);
        unbreakable = other.unbreakable;
        unhandledTags = other.unhandledTags.clone();
        attributeModifiers = new EnumMap<>(EnumItemSlot.class);
        other.attributeModifiers.forEach((slot, modifiers) -> attributeModifiers.put(slot, ArrayListMultimap.create(modifiers)));
    }

    boolean isEmpty() {
        return displayName == null && lore == null && enchantments.isEmpty() && flags.isEmpty() && !unbreakable && unhandledTags.isEmpty()
                && attributeModifiers.isEmpty();
    }

    /** Adds a modifier of the attribute that applies in the slot, as the item's AttributeModifiers tag holds it. */
    public void addAttributeModifier(EnumItemSlot slot, String attribute, AttributeModifier modifier) {
        attributeModifiers.computeIfAbsent(slot, s -> ArrayListMultimap.create()).put(attribute, modifier);
    }

    /** The attribute modifiers of each slot that has any. */
    public Map<EnumItemSlot, Multimap<String, AttributeModifier>> getAttributeModifiers() {
        return Collections.unmodifiableMap(attributeModifiers);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchantments.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchantments.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchantments.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        flags.removeAll(Arrays.asList(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void setUnbreakable(boolean unbreakable) {
                CraftMetaItem.this.setUnbreakable(unbreakable);
            }
        };
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CraftMetaItem other = (CraftMetaItem) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore) && enchantments.equals(other.enchantments)
                && flags.equals(other.flags) && unbreakable == other.unbreakable && unhandledTags.equals(other.unhandledTags)
                && attributeModifiers.equals(other.attributeModifiers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchantments, flags, unbreakable, unhandledTags, attributeModifiers);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("meta{");
        if (displayName != null) {
            out.append("name=").append(displayName).append(' ');
        }
        if (lore != null) {
            out.append("lore=").append(lore).append(' ');
        }
        if (!enchantments.isEmpty()) {
            out.append("enchants=");
            enchantments.forEach((e, l) -> out.append(e.getName()).append(':').append(l).append(','));
            out.append(' ');
        }
        if (!flags.isEmpty()) {
            out.append("flags=").append(flags).append(' ');
        }
        if (!unhandledTags.isEmpty()) {
            out.append("tags=").append(unhandledTags).append(' ');
        }
        if (!attributeModifiers.isEmpty()) {
            out.append("attributes=").append(attributeModifiers).append(' ');
        }
        return out.toString().trim() + "}";
    }
}
