// Stand-in for Minecraft 1.17's server (net.minecraft.world.phys.shapes.VoxelShape): declared for the anti-cheat's
// 1.17 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AxisAlignedBB;

public class VoxelShape {
    public List<AxisAlignedBB> d() {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
