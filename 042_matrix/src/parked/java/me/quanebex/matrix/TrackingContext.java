/*
 * Bundles the inputs of one tracking task: a player, a living entity, tracked entries, a list of
 * locations, a target location, and an integer range and duration. Values are set once by the
 * constructor and never changed afterwards; each one is exposed twice, through an instance getter
 * and through a static read method that takes the context. The lists are stored and returned as
 * given, not copied, so the caller's later changes show through the getters.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class TrackingContext {
    private List<Location> points;
    private Player player;
    private int range;
    private List<TrackedEntry> entries;
    private Location target;
    private int duration;
    private LivingEntity entity;

    public List<Location> getPoints() {
        return points;
    }

    public List<TrackedEntry> getEntries() {
        return entries;
    }

    /**
     * The last parameter becomes the target; no argument is checked, so nulls are stored and
     * handed back unchanged.
     */
    public TrackingContext(Player player, LivingEntity entity, List<TrackedEntry> entries, List<Location> points, int range, int duration, Location location) {
        this.player = player;
        this.entity = entity;
        this.entries = entries;
        this.points = points;
        this.range = range;
        this.duration = duration;
        this.target = location;
    }

    /**
     * Returns the raw List type, so callers get no element typing and must cast each element to
     * Location.
     */
    public static List readPoints(TrackingContext context) {
        return context.points;
    }

    public int getRange() {
        return range;
    }

    public static List readEntries(TrackingContext context) {
        return context.entries;
    }

    public Location getTarget() {
        return target;
    }

    public static LivingEntity readEntity(TrackingContext context) {
        return context.entity;
    }

    public Player getPlayer() {
        return player;
    }

    public int getDuration() {
        return duration;
    }

    public static int readRange(TrackingContext context) {
        return context.range;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public static Player readPlayer(TrackingContext context) {
        return context.player;
    }

    public static Location readTarget(TrackingContext context) {
        return context.target;
    }
}
