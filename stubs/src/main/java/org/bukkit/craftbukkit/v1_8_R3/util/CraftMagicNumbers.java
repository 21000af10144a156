// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_8_R3.util.CraftMagicNumbers): declared for the anti-cheat's
// 1.8.8 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_8_R3.util;

public final class CraftMagicNumbers {
    public static net.minecraft.server.v1_8_R3.Block getBlock(org.bukkit.block.Block block) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
