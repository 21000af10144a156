/*
 * Mutable holder pairing a player with a from location, a to location and an enabled flag. The
 * constructor sets every field, and plain getters and setters read or replace each one without
 * checks, so any of them may be null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerLocations {
    private boolean enabled;
    private Player player;
    private Location toLocation;
    private Location fromLocation;

    /**
     * The arguments run from before to, which is the opposite of the order the fields are declared
     * in.
     */
    public PlayerLocations(Player player, Location fromLocation, Location toLocation, boolean enabled) {
        this.player = player;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.enabled = enabled;
    }

    public Location getFromLocation() {
        return fromLocation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToLocation(Location toLocation) {
        this.toLocation = toLocation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFromLocation(Location fromLocation) {
        this.fromLocation = fromLocation;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Location getToLocation() {
        return toLocation;
    }

    public Player getPlayer() {
        return player;
    }
}
