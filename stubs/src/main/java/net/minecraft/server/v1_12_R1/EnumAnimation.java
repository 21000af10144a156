// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.EnumAnimation): how an item in use shows.
package net.minecraft.server.v1_12_R1;

public enum EnumAnimation {
    NONE, EAT, DRINK, BLOCK, BOW
}
