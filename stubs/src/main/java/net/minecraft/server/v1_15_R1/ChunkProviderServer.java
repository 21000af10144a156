// Stand-in for Minecraft 1.15's server (net.minecraft.server.v1_15_R1.ChunkProviderServer): declared for the anti-
// cheat's 1.15 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_15_R1;

public class ChunkProviderServer {
    public boolean isLoaded(int x, int z) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
