// Stand-in server's world border (org.bukkit.craftbukkit.v1_12_R1.CraftWorldBorder): the game's default border, centred
// on 0, 0 and 60,000,000 blocks wide; nothing in the stand-in moves it.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

public class CraftWorldBorder implements WorldBorder {
    private final World world;

    CraftWorldBorder(World world) {
        this.world = world;
    }

    @Override
    public Location getCenter() {
        return new Location(world, 0, 0, 0);
    }

    @Override
    public double getSize() {
        return 60_000_000;
    }
}
