// Stand-in for Minecraft's chunk (net.minecraft.server.v1_12_R1.Chunk): whether the chunk is to be saved, and the
// blocks of its world in it.
package net.minecraft.server.v1_12_R1;

public class Chunk {
    public boolean mustSave;
    private final World world;

    public Chunk(World world, int x, int z) {
        this.world = world;
    }

    public IBlockData getBlockData(BlockPosition position) {
        return world.getType(position);
    }
}
