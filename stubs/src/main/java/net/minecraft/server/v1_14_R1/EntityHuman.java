// Stand-in for Minecraft 1.14's server (net.minecraft.server.v1_14_R1.EntityHuman): declared for the anti-cheat's
// 1.14 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_14_R1;

public class EntityHuman extends EntityLiving {

}
