package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * This holds everything a targeting step needs: the player, the target entity, the path and
 * location history, a tick count, a range and a reference location.
 */
public class TargetContext {
    private Player player;
    private LivingEntity entity;
    private int ticks,
            range;

    private List<PathPoint> paths;
    private List<Location> locations;
    private Location location;

    /**
     * Constructor for the TargetContext
     *
     * @param player the player involved in the context
     * @param entity the entity involved in the context
     * @param paths List of path points related to the context
     * @param locations List of Location to store locations related to the context
     * @param ticks the ticks related to the context
     * @param range the range related to the context
     * @param location the location related to the context
     */
    public TargetContext(Player player, LivingEntity entity, List<PathPoint> paths, List<Location> locations, int ticks, int range, Location location) {
        // The lists are stored as given rather than copied, so changes made by the caller later
        // show up through the getters.
        this.player = player;
        this.entity = entity;
        this.paths = paths;
        this.locations = locations;
        this.ticks = ticks;
        this.range = range;
        this.location = location;
    }

    /**
     * Get the player from the context
     *
     * @return the player from the context
     */
    public Player getPlayer() {
        return this.player;
    }

    /**
     * Get the player from the context
     *
     * @param context the context
     * @return the player from the context
     */
    public static Player getPlayer(TargetContext context) {
        return context.player;
    }

    /**
     * Get the entity from the context
     *
     * @return the entity from the context
     */
    public LivingEntity getEntity() {
        return this.entity;
    }

    /**
     * Get the entity from the context
     *
     * @param context the context
     * @return the entity from the context
     */
    public static LivingEntity getEntity(TargetContext context) {
        return context.entity;
    }

    /**
     * Get the paths from the context
     *
     * @return the paths from the context
     */
    public List<PathPoint> getPaths() {
        // This returns the stored list itself, so callers that modify it change the context's
        // contents.
        return this.paths;
    }

    /**
     * Get the paths from the context
     *
     * @param context the context
     * @return the paths from the context
     */
    public static List getPaths(TargetContext context) {
        // The raw List return type drops the PathPoint element type, so callers need an unchecked
        // cast to get it back.
        return context.paths;
    }

    /**
     * Get the locations from the context
     *
     * @return the locations from the context
     */
    public List<Location> getLocations() {
        return this.locations;
    }

    /**
     * Get the locations from the context
     *
     * @param context the context
     * @return the locations from the context
     */
    public static List getLocations(TargetContext context) {
        // The raw List type drops the Location element type, unlike getLocations().
        return context.locations;
    }

    /**
     * Get the ticks from the context
     *
     * @return the ticks from the context
     */
    public int getTicks() {
        return this.ticks;
    }

    /**
     * Get the ticks from the context
     *
     * @param context the context
     * @return the ticks from the context
     */
    public static int getTicks(TargetContext context) {
        return context.ticks;
    }

    /**
     * Get the range from the context
     *
     * @return the range from the context
     */
    public int getRange() {
        // Unlike the other fields, range has no static accessor.
        return this.range;
    }

    /**
     * Get the location from the context
     *
     * @return the location from the context
     */
    public Location getLocation() {
        return this.location;
    }

    /**
     * Get the location from the context
     *
     * @param context the context
     * @return the location from the context
     */
    public static Location getLocation(TargetContext context) {
        return context.location;
    }
}
