// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack): declared for the anti-cheat's
// 1.13.2 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_13_R2.inventory;

public final class CraftItemStack {
    public static net.minecraft.server.v1_13_R2.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
