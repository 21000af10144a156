// Stand-in for Minecraft 1.8.8's server (net.minecraft.server.v1_8_R3.MinecraftServer): declared for the anti-cheat's
// 1.8.8 fake players; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_8_R3;

public class MinecraftServer {
}
