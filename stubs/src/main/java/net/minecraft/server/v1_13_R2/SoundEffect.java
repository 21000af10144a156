// Stand-in for Minecraft 1.13.2's server (net.minecraft.server.v1_13_R2.SoundEffect): declared for the anti-cheat's
// 1.13.2 fake players; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R2;

public class SoundEffect {
}
