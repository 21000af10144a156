// Stand-in for Minecraft's world (net.minecraft.server.v1_12_R1.WorldServer): the game's side of a CraftWorld.
package net.minecraft.server.v1_12_R1;

public class WorldServer {
    public final ChunkProviderServer chunkProviderServer;

    public WorldServer() {
        this.chunkProviderServer = new ChunkProviderServer();
    }
}
