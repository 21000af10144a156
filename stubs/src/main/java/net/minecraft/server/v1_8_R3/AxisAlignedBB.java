// Stand-in for Minecraft 1.8.8's server (net.minecraft.server.v1_8_R3.AxisAlignedBB): declared for the anti-cheat's
// 1.8.8 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_8_R3;

public class AxisAlignedBB {
    public double a;
    public double b;
    public double c;
    public double d;
    public double e;
    public double f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
    }
}
