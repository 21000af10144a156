// Stand-in for Minecraft's world (net.minecraft.server.v1_12_R1.WorldServer): the game's side of a CraftWorld, whose
// block types and data it reads as the game's blocks.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

public class WorldServer extends World {
    public final ChunkProviderServer chunkProviderServer;
    private final CraftWorld world;

    public WorldServer(CraftWorld world) {
        this.world = world;
        this.chunkProviderServer = new ChunkProviderServer(this);
    }

    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public IBlockData getType(BlockPosition position) {
        return Block.of(world.getType(position.getX(), position.getY(), position.getZ()))
                .fromLegacyData(world.getData(position.getX(), position.getY(), position.getZ()));
    }
}
