// Stand-in for Minecraft 1.13's server (net.minecraft.server.v1_13_R1.Item): declared for the anti-cheat's 1.13
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R1;

public class Item {
    public int c(ItemStack stack) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public EnumAnimation d(ItemStack stack) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
