// Stand-in server's world: a flat world (bedrock at y 0, dirt at 1-2, grass at 3) whose changed blocks are kept in a map.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    public static final int GROUND_HEIGHT = 4;

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final Map<Long, Material> types = new ConcurrentHashMap<>();
    private final Map<Long, Byte> data = new ConcurrentHashMap<>();

    public CraftWorld(CraftServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        this.environment = environment;
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static Material generated(int y) {
        if (y == 0) {
            return Material.BEDROCK;
        }
        if (y == 1 || y == 2) {
            return Material.DIRT;
        }
        return y == 3 ? Material.GRASS : Material.AIR;
    }

    public Material getType(int x, int y, int z) {
        return types.getOrDefault(key(x, y, z), generated(y));
    }

    public void setType(int x, int y, int z, Material type) {
        types.put(key(x, y, z), type);
        data.remove(key(x, y, z));
    }

    public byte getData(int x, int y, int z) {
        return data.getOrDefault(key(x, y, z), (byte) 0);
    }

    public void setData(int x, int y, int z, byte value) {
        data.put(key(x, y, z), value);
    }

    public CraftServer getHandle() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND_HEIGHT, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = 255; y > 0; y--) {
            if (getType(x, y, z) != Material.AIR) {
                return y + 1;
            }
        }
        return 0;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new CraftChunk(this, x, z);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    /** Heard by the players near it; the stand-in has no clients to send it to. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + '}';
    }
}
