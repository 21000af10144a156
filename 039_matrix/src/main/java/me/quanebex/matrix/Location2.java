package me.quanebex.matrix;

public class Location2 {

    private final World world;
    private final double y;
    private final double z;
    private final double x;

    public World getWorld(){
        return this.world;
    }

    public double getY(){
        return this.y;
    }

    public double getZ(){
        return this.z;
    }

    public Location2(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX(){
        return this.x;
    }

}
