// Stand-in for Minecraft 1.17's server (net.minecraft.world.item.Item): declared for the anti-cheat's 1.17 adapter;
// only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.item;

public class Item {
    public EnumAnimation d_(ItemStack stack) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public int e_(ItemStack stack) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
