// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import net.minecraft.server.level.EntityPlayer;

public class CraftPlayer extends CraftEntity {
    public EntityPlayer getHandle() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
