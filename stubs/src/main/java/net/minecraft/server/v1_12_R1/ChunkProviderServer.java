// Stand-in for Minecraft's chunk provider (net.minecraft.server.v1_12_R1.ChunkProviderServer): the game's chunks of a
// world, by chunk coordinates.
package net.minecraft.server.v1_12_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkProviderServer {
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();

    public Chunk getOrCreateChunk(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk());
    }
}
