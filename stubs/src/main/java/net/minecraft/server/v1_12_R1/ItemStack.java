// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.ItemStack): the server's copy of a stack,
// here only its attribute modifiers per slot, keyed by attribute name as the item's tag holds them.
package net.minecraft.server.v1_12_R1;

import java.util.EnumMap;
import java.util.Map;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

public final class ItemStack {
    private final Map<EnumItemSlot, Multimap<String, AttributeModifier>> modifiers = new EnumMap<>(EnumItemSlot.class);

    public ItemStack(Map<EnumItemSlot, Multimap<String, AttributeModifier>> modifiers) {
        modifiers.forEach((slot, bySlot) -> this.modifiers.put(slot, ArrayListMultimap.create(bySlot)));
    }

    /** The attribute modifiers that apply while the item is in the slot. */
    public Multimap<String, AttributeModifier> a(EnumItemSlot slot) {
        Multimap<String, AttributeModifier> bySlot = modifiers.get(slot);
        return bySlot == null ? ArrayListMultimap.create() : ArrayListMultimap.create(bySlot);
    }
}
