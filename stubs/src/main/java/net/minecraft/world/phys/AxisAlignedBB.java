// Stand-in for Minecraft 1.17's server (net.minecraft.world.phys.AxisAlignedBB): declared for the anti-cheat's 1.17
// adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.world.phys;

public class AxisAlignedBB {
    public double minX;
    public double minY;
    public double minZ;
    public double maxX;
    public double maxY;
    public double maxZ;
}
