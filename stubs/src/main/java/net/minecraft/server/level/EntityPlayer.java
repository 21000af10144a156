// Stand-in for Minecraft 1.17's server (net.minecraft.server.level.EntityPlayer): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.EntityHuman;

public class EntityPlayer extends EntityHuman {

}
