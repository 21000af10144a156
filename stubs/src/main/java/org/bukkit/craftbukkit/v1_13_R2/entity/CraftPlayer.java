// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer): declared for the anti-cheat's 1.13.2
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package org.bukkit.craftbukkit.v1_13_R2.entity;

import net.minecraft.server.v1_13_R2.EntityPlayer;

public class CraftPlayer extends CraftEntity {
    public EntityPlayer getHandle() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
