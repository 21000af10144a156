// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity): declared for the anti-cheat's 1.16.1
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import net.minecraft.server.v1_16_R1.Entity;

public class CraftEntity {
    public Entity getHandle() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
