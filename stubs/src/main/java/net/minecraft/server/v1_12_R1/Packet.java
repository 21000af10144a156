// Stand-in for Minecraft's packet (net.minecraft.server.v1_12_R1.Packet): what a player connection sends; its text is
// what the output shows.
package net.minecraft.server.v1_12_R1;

public interface Packet {
}
