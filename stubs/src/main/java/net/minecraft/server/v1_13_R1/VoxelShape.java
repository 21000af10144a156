// Stand-in for Minecraft 1.13's server (net.minecraft.server.v1_13_R1.VoxelShape): declared for the anti-cheat's 1.13
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R1;

import java.util.List;

public class VoxelShape {
    public AxisAlignedBB a() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public boolean b() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }

    public List<AxisAlignedBB> d() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
