// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.SoundEffect): a sound the game plays. Only
// named, by the anti-cheat's fake players, which play none.
package net.minecraft.server.v1_12_R1;

public class SoundEffect {
}
