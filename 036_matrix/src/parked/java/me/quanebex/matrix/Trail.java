/*
 * Holds the data for one trail from a player to a living target: its step entries, a list of
 * locations, a step count, a delay and an origin location. The constructor sets every field, and
 * nothing in the class changes them afterwards. Each field has an instance getter. All but the
 * delay also have a static getter that takes the trail as its argument.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public
class Trail {
    private Player player;
    private LivingEntity target;
    private List<Step> entries;
    private List<Location> points;
    private int steps;
    private int delay;
    private Location origin;

    public static Player getPlayer(Trail trail) {
        return trail.player;
    }

    /**
     * The given lists are stored as they are, not copied, so later changes the caller makes to
     * them show through the getters.
     */
    public Trail(Player player, LivingEntity target, List<Step> entries, List<Location> points, int steps, int delay, Location origin) {
        this.player = player;
        this.target = target;
        this.entries = entries;
        this.points = points;
        this.steps = steps;
        this.delay = delay;
        this.origin = origin;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public List<Step> getEntries() {
        return this.entries;
    }

    public static int getSteps(Trail trail) {
        return trail.steps;
    }

    /**
     * Returns the same list as the instance getter, but as a raw List, so callers must cast its
     * elements to Location.
     */
    public static List getPoints(Trail trail) {
        return trail.points;
    }

    public List<Location> getPoints() {
        return this.points;
    }

    public static Location getOrigin(Trail trail) {
        return trail.origin;
    }

    public static List getEntries(Trail trail) {
        return trail.entries;
    }

    public int getSteps() {
        return this.steps;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Location getOrigin() {
        return this.origin;
    }

    public static LivingEntity getTarget(Trail trail) {
        return trail.target;
    }

    public int getDelay() {
        return this.delay;
    }
}
