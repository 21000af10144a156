// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_8_R3.CraftWorld): declared for the anti-cheat's 1.8.8 adapter;
// only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.WorldServer;

public class CraftWorld {
    public WorldServer getHandle() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
