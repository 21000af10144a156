/*
 * Abstract serializable position holding a Bukkit World and x, y, z coordinates that are fixed at
 * construction. Subclasses supply the name, wildcard check, children and iteration, containment,
 * parent checks, emptiness, string matching and equality.
 */
package me.quanebex.matrix;

import java.io.Serializable;
import java.util.Iterator;

import org.bukkit.World;

public abstract class Location2 implements Serializable {

    /**
     * Public tokens for subclasses and callers: "*" marks a wildcard and "+" separates parts.
     */
    public static final String WILDCARD = "*";

    public static final String SEPARATOR = "+";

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

    public abstract String getName();

    public abstract boolean isWildcard();

    public abstract void addChild(Location2 child);

    public abstract Iterator<Location2> iterator();

    public abstract boolean isChildOf(Location2 maybeChild);

    public abstract boolean contains(Location2 maybeChild);

    /**
     * equals and hashCode are declared abstract again, so every concrete subclass must write both
     * instead of inheriting Object's identity versions.
     */
    public abstract boolean equals(Object o);

    public abstract int hashCode();

    public abstract boolean isEmpty();

    public abstract boolean matches(String msg);

}
