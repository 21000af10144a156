// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R3.CraftWorld): declared for the anti-cheat's 1.16.5
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_16_R3;

import net.minecraft.server.v1_16_R3.WorldServer;

public class CraftWorld {
    public WorldServer getHandle() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
