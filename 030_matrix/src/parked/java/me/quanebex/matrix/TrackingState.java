/*
 * Holds one tracking snapshot: a player, a living entity, history entries, a location list with an
 * index, a duration and a location. The constructor sets every field, and nothing shown changes
 * them afterwards. Each value can be read either through an instance getter or through a static
 * accessor that takes the state.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public
class TrackingState {
    private Location location;
    private LivingEntity entity;
    private int index;
    private Player player;
    private List<Location> locations;
    private int duration;
    private List<HistoryEntry> history;

    /**
     * The raw List return drops the element type, so callers must cast elements. getLocations
     * returns the same list with its type.
     */
    public static List locationsOf(TrackingState state) {
        return state.locations;
    }

    public List<Location> getLocations() {
        return this.locations;
    }

    public Location getLocation() {
        return this.location;
    }
    public int getDuration() {
        return this.duration;
    }

    public static int indexOf(TrackingState state) {
        return state.index;
    }

    public static Location locationOf(TrackingState state) {
        return state.location;
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public int getIndex() {
        return this.index;
    }

    public static List historyOf(TrackingState state) {
        return state.history;
    }

    public static LivingEntity entityOf(TrackingState state) {
        return state.entity;
    }

    public List<HistoryEntry> getHistory() {
        return this.history;
    }

    public static Player playerOf(TrackingState state) {
        return state.player;
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * Both lists are stored as the references passed in, so later changes by the caller show
     * through every accessor. index is not checked against the size of locations.
     */
    public TrackingState(Player nPlayer, LivingEntity nEntity, List<HistoryEntry> nHistory, List<Location> locations, int index, int duration, Location location) {
        this.player = nPlayer;
        this.entity = nEntity;
        this.history = nHistory;
        this.locations = locations;
        this.index = index;
        this.duration = duration;
        this.location = location;
    }
}
