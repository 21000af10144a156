// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.MinecraftServer): the game's server. Only
// named, by the constructor of a player the game makes itself; in the stand-in, CraftServer is the server.
package net.minecraft.server.v1_12_R1;

public class MinecraftServer {
}
