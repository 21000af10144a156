// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EnumItemSlot): the slots an item's
// attribute modifiers apply in.
package net.minecraft.server.v1_12_R1;

public enum EnumItemSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
