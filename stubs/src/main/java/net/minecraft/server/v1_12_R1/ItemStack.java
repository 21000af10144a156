// Stand-in for Minecraft's item stack (net.minecraft.server.v1_12_R1.ItemStack): the server's copy of a Bukkit stack.
// Its tag holds what the Bukkit meta does not handle; type, amount, damage and the rest of the meta ride along as a
// Bukkit stack that CraftItemStack joins with the tag again.
package net.minecraft.server.v1_12_R1;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem;

public final class ItemStack {
    private final org.bukkit.inventory.ItemStack stack;
    private NBTTagCompound tag;

    public ItemStack(org.bukkit.inventory.ItemStack stack, NBTTagCompound tag) {
        this.stack = stack;
        this.tag = tag;
    }

    /** The attribute modifiers that apply while the item is in the slot, keyed by attribute name. */
    public Multimap<String, AttributeModifier> a(EnumItemSlot slot) {
        Multimap<String, AttributeModifier> modifiers = ArrayListMultimap.create();
        if (stack.hasItemMeta()) {
            Multimap<String, AttributeModifier> bySlot = ((CraftMetaItem) stack.getItemMeta()).getAttributeModifiers().get(slot);
            if (bySlot != null) {
                modifiers.putAll(bySlot);
            }
        }
        return modifiers;
    }

    public Item getItem() {
        return Item.of(stack.getType());
    }

    /** The stack without its tag. */
    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return stack.clone();
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
