// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a block's type and data at one moment.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();

    Material getType();

    void setType(Material type);

    byte getRawData();

    World getWorld();

    Location getLocation();

    /** Puts the saved type and data back into the world. */
    boolean update(boolean force);

    /** As update(false). */
    boolean update();
}
