// Stand-in for Minecraft 1.16.1's server (net.minecraft.server.v1_16_R1.VoxelShape): declared for the anti-cheat's
// 1.16.1 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_16_R1;

import java.util.List;

public class VoxelShape {
    public List<AxisAlignedBB> d() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
