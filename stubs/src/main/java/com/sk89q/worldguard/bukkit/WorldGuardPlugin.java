// Stand-in for WorldGuard 6's plug-in class (com.sk89q.worldguard.bukkit.WorldGuardPlugin): the stand-in server
// defines no regions, so every player may build everywhere.
package com.sk89q.worldguard.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WorldGuardPlugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() {
        return INSTANCE;
    }

    /** With no region around the block, building there is allowed. */
    public boolean canBuild(Player player, Block block) {
        return true;
    }
}
