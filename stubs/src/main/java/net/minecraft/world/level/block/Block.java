// Stand-in for Minecraft 1.17's server (net.minecraft.world.level.block.Block): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.level.block;

public class Block {
    public float getFrictionFactor() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
