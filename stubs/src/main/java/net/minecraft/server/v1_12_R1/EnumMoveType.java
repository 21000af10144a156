// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EnumMoveType): what moves an entity. Only
// named, by Entity.move.
package net.minecraft.server.v1_12_R1;

public enum EnumMoveType {
}
