// Stand-in for Minecraft 1.17's server (net.minecraft.world.entity.player.EntityHuman): declared for the anti-cheat's
// 1.17 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityLiving;

public class EntityHuman extends EntityLiving {

}
