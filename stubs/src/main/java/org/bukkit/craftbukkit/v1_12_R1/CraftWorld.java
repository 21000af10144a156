// Stand-in server's world: a flat world (bedrock at y 0, dirt at 1-2, grass at 3) whose changed blocks are kept in a map,
// with the entities spawned in it. Every chunk loads when asked for; the loaded chunks listed are those holding changed
// blocks or entities, and a chunk unloaded without saving loses its changed blocks and its entities.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
    public static final int GROUND_HEIGHT = 4;

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final Map<Long, Material> types = new ConcurrentHashMap<>();
    private final Map<Long, Byte> data = new ConcurrentHashMap<>();
    private final List<CraftEntity> spawned = new CopyOnWriteArrayList<>();
    private final Map<String, String> gameRules = new ConcurrentHashMap<>();
    /** The game's side of the world; plug-ins reach it by reflection under this name, as in CraftBukkit. */
    private final WorldServer world = new WorldServer(this);
    private final CraftWorldBorder border = new CraftWorldBorder(this);
    private boolean autoSave = true;
    private long time;

    public CraftWorld(CraftServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        this.environment = environment;
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** The chunk key of a block key. */
    private static long chunkOfBlock(long key) {
        int x = (int) (key >> 38);
        int z = (int) (key << 26 >> 38);
        return chunkKey(x >> 4, z >> 4);
    }

    private static long chunkOf(Location location) {
        return chunkKey(location.getBlockX() >> 4, location.getBlockZ() >> 4);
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

    public WorldServer getHandle() {
        return world;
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
    public WorldBorder getWorldBorder() {
        return border;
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

    /** The players in the world and the other entities that live here. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(getPlayers());
        for (World other : server.getWorlds()) {
            for (CraftEntity entity : ((CraftWorld) other).spawned) {
                if (entity.isDead()) {
                    ((CraftWorld) other).spawned.remove(entity);
                } else if (entity.getWorld() == this) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /** The entities of the world whose position lies within x, y and z of the location on each axis. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        CraftItem entity = new CraftItem(server, location, item);
        spawned.add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        CraftEntity entity;
        if (clazz == ArmorStand.class) {
            entity = new CraftArmorStand(server, location);
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        spawned.add(entity);
        return clazz.cast(entity);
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
    public Chunk[] getLoadedChunks() {
        Set<Long> keys = new LinkedHashSet<>();
        for (long key : types.keySet()) {
            keys.add(chunkOfBlock(key));
        }
        for (long key : data.keySet()) {
            keys.add(chunkOfBlock(key));
        }
        for (Entity entity : getEntities()) {
            keys.add(chunkOf(entity.getLocation()));
        }
        List<Chunk> chunks = new ArrayList<>();
        for (long key : keys) {
            chunks.add(new CraftChunk(this, (int) (key >> 32), (int) key));
        }
        return chunks.toArray(new Chunk[0]);
    }

    /** Unloading without saving: the chunk's changed blocks and its entities, players but, are lost. */
    boolean unloadChunk(int x, int z, boolean save, boolean safe) {
        long chunk = chunkKey(x, z);
        if (safe) {
            for (Player player : getPlayers()) {
                if (chunkOf(player.getLocation()) == chunk) {
                    return false;
                }
            }
        }
        if (!save) {
            types.keySet().removeIf(key -> chunkOfBlock(key) == chunk);
            data.keySet().removeIf(key -> chunkOfBlock(key) == chunk);
            for (Entity entity : getEntities()) {
                if (!(entity instanceof Player) && chunkOf(entity.getLocation()) == chunk) {
                    entity.remove();
                }
            }
        }
        return true;
    }

    @Override
    public void setAutoSave(boolean value) {
        this.autoSave = value;
    }

    @Override
    public boolean setGameRuleValue(String rule, String value) {
        if (rule == null || value == null) {
            return false;
        }
        gameRules.put(rule, value);
        return true;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + '}';
    }
}
