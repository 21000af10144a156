// Stand-in for the Bukkit API (org.bukkit.World); implemented by the stand-in server's CraftWorld.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    Environment getEnvironment();

    List<Player> getPlayers();

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z);

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    void playSound(Location location, Sound sound, float volume, float pitch);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
