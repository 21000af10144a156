// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftBlock): declared for the anti-cheat's 1.16.3
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_16_R2.block;

import net.minecraft.server.v1_16_R2.IBlockData;

public class CraftBlock {
    public IBlockData getNMS() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
