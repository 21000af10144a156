// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.PlayerInteractManager): how a player breaks and
// uses blocks. Only named, by the constructor of a player the game makes itself.
package net.minecraft.server.v1_12_R1;

public class PlayerInteractManager {
}
