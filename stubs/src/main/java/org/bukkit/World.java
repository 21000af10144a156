// Stand-in for the Bukkit API (org.bukkit.World); implemented by the stand-in server's CraftWorld.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    UUID getUID();

    Environment getEnvironment();

    List<Player> getPlayers();

    List<Entity> getEntities();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Item dropItem(Location location, ItemStack item);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    WorldBorder getWorldBorder();

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z);

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    void setAutoSave(boolean value);

    boolean setGameRuleValue(String rule, String value);

    void setTime(long time);

    void playSound(Location location, Sound sound, float volume, float pitch);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
