package ua.zennedor.api.game;

import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * A location that can be stored in config: the world by name, the coordinates and the view. The
 * world is looked up when the location is taken, so it may be loaded after the config is read.
 */
public class GameLocation implements ConfigurationSerializable {

    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public GameLocation(Map<String, Object> map) {
        this.world = (String) map.get("world");
        this.x = ((Number) map.get("x")).doubleValue();
        this.y = ((Number) map.get("y")).doubleValue();
        this.z = ((Number) map.get("z")).doubleValue();
        this.yaw = ((Number) map.get("yaw")).floatValue();
        this.pitch = ((Number) map.get("pitch")).floatValue();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = Maps.newLinkedHashMap();
        map.put("world", this.world);
        map.put("x", this.x);
        map.put("y", this.y);
        map.put("z", this.z);
        map.put("yaw", this.yaw);
        map.put("pitch", this.pitch);
        return map;
    }

    public Location toLocation() {
        return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
    }
}
