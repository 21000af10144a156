// Stand-in for CraftBukkit 1.12.2's CraftItemStack: turns a Bukkit stack into the server's copy of it.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Collections;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    /** The server's copy of the stack, with the attribute modifiers its meta holds; none for air or null. */
    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
        ItemMeta meta = original == null ? null : original.getItemMeta();
        return new net.minecraft.server.v1_12_R1.ItemStack(meta == null ? Collections.emptyMap() : ((CraftMetaItem) meta).getAttributeModifiers());
    }
}
