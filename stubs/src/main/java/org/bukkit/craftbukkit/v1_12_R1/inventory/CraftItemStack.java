// Stand-in for CraftBukkit's CraftItemStack: copies between Bukkit stacks and the server's stacks; a tag travels in the
// item meta as the tags Bukkit does not handle.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType() == Material.AIR) {
            return new net.minecraft.server.v1_12_R1.ItemStack(new ItemStack(Material.AIR, 0), null);
        }
        ItemStack copy = original.clone();
        CraftMetaItem meta = copy.hasItemMeta() ? (CraftMetaItem) copy.getItemMeta() : null;
        if (meta == null || meta.unhandledTags.isEmpty()) {
            return new net.minecraft.server.v1_12_R1.ItemStack(copy, null);
        }
        net.minecraft.server.v1_12_R1.NBTTagCompound tag = meta.unhandledTags;
        meta.unhandledTags = new net.minecraft.server.v1_12_R1.NBTTagCompound();
        copy.setItemMeta(meta);
        return new net.minecraft.server.v1_12_R1.ItemStack(copy, tag);
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack original) {
        ItemStack stack = original.getBukkitStack();
        if (original.hasTag() && stack.getType() != Material.AIR) {
            CraftMetaItem meta = (CraftMetaItem) stack.getItemMeta();
            meta.unhandledTags = original.getTag().clone();
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
