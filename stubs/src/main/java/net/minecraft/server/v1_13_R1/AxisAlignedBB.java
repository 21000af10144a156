// Stand-in for Minecraft 1.13's server (net.minecraft.server.v1_13_R1.AxisAlignedBB): declared for the anti-cheat's
// 1.13 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R1;

public class AxisAlignedBB {
    public double a;
    public double b;
    public double c;
    public double d;
    public double e;
    public double f;
}
