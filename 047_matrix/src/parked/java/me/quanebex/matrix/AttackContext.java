/*
 * Bundles the state of one attack by a player on a living target: trail entries, a list of
 * locations, hit and tick counts and one location. Values are fixed by the constructor and exposed
 * only through getters, but the lists are returned as the same references that were passed in, so
 * changes made by any holder are seen by all.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class AttackContext {
    private Player player;
    private LivingEntity target;
    private List<TrailEntry> trail;
    private List<Location> locations;
    private int hits, ticks;
    private Location location;

    public List<Location> getLocations() {
        return this.locations;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public List<TrailEntry> getTrail() {
        return this.trail;
    }

    public int getTicks() {
        return this.ticks;
    }

    public int getHits() {
        return this.hits;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * Arguments are stored as given, with no null checks, copying or range limits on hits and
     * ticks.
     */
    public AttackContext(Player player, LivingEntity target, List<TrailEntry> trail, List<Location> locations, int hits, int ticks, Location location) {
        this.player = player;
        this.target = target;
        this.trail = trail;
        this.locations = locations;
        this.hits = hits;
        this.ticks = ticks;
        this.location = location;
    }
}
