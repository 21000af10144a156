// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EnumHand): the hand an item is used with.
package net.minecraft.server.v1_12_R1;

public enum EnumHand {
    MAIN_HAND, OFF_HAND
}
