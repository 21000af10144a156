// Stand-in for Minecraft 1.17's server (net.minecraft.world.item.EnumAnimation): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.item;

public enum EnumAnimation {
    NONE
}
