// Stand-in for Minecraft 1.16.3's server (net.minecraft.server.v1_16_R2.AxisAlignedBB): declared for the anti-cheat's
// 1.16.3 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_16_R2;

public class AxisAlignedBB {
    public double minX;
    public double minY;
    public double minZ;
    public double maxX;
    public double maxY;
    public double maxZ;
}
