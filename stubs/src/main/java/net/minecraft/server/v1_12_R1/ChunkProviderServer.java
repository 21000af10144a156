// Stand-in for Minecraft's chunk provider (net.minecraft.server.v1_12_R1.ChunkProviderServer): the game's chunks of a
// world, by chunk coordinates. A chunk is loaded once it was asked for, or while it holds changed blocks or entities
// (the chunks its CraftWorld lists as loaded).
package net.minecraft.server.v1_12_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkProviderServer {
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final WorldServer world;

    public ChunkProviderServer(WorldServer world) {
        this.world = world;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public Chunk getChunkIfLoaded(int x, int z) {
        return isLoaded(x, z) ? getOrCreateChunk(x, z) : null;
    }

    public Chunk getOrCreateChunk(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> new Chunk(world, x, z));
    }

    public boolean isLoaded(int x, int z) {
        if (chunks.containsKey(key(x, z))) {
            return true;
        }
        for (org.bukkit.Chunk chunk : world.getWorld().getLoadedChunks()) {
            if (chunk.getX() == x && chunk.getZ() == z) {
                return true;
            }
        }
        return false;
    }
}
