// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.DamageSource): what hurts an entity. Only
// named, by the anti-cheat's fake players, which refuse every source; the stand-in's damage goes through the Bukkit
// side.
package net.minecraft.server.v1_12_R1;

public class DamageSource {
}
