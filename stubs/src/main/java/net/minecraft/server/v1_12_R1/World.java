// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.World): the game's world, whose blocks a
// WorldServer reads from its CraftWorld.
package net.minecraft.server.v1_12_R1;

public abstract class World implements IBlockAccess {
}
