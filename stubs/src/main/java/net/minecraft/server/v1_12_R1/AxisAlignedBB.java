// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.AxisAlignedBB): a box from (a, b, c) to
// (d, e, f).
package net.minecraft.server.v1_12_R1;

public class AxisAlignedBB {
    public final double a;
    public final double b;
    public final double c;
    public final double d;
    public final double e;
    public final double f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.a = Math.min(x1, x2);
        this.b = Math.min(y1, y2);
        this.c = Math.min(z1, z2);
        this.d = Math.max(x1, x2);
        this.e = Math.max(y1, y2);
        this.f = Math.max(z1, z2);
    }

    /** The whole block at the position. */
    public AxisAlignedBB(BlockPosition position) {
        this(position.getX(), position.getY(), position.getZ(), position.getX() + 1, position.getY() + 1, position.getZ() + 1);
    }

    /** The box moved by the position's coordinates: a box of a block's own space put at the block. */
    public AxisAlignedBB a(BlockPosition position) {
        return new AxisAlignedBB(a + position.getX(), b + position.getY(), c + position.getZ(), d + position.getX(), e + position.getY(), f + position.getZ());
    }

    /** Whether the two boxes overlap. */
    public boolean c(AxisAlignedBB other) {
        return a < other.d && d > other.a && b < other.e && e > other.b && c < other.f && f > other.c;
    }

    @Override
    public String toString() {
        return "box[" + a + ", " + b + ", " + c + " -> " + d + ", " + e + ", " + f + "]";
    }
}
