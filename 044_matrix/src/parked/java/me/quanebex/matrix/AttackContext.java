/*
 * Holds the data for one attack: the attacking player, a single main target, a list of Target
 * entries, a list of locations, a count, a tick and an origin location. The constructor sets all
 * of them, and no method in this class changes them afterwards. Each field has an instance getter,
 * and every field except tick also has a static getter that takes the context as its argument and
 * returns the same field. The lists are stored and returned as the very references given to the
 * constructor, so a caller's edits to them show through every getter.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class AttackContext {
    public static LivingEntity getTarget_static(AttackContext context) {
        return context.target;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public int getTick() {
        return tick;
    }

    private int count;
    public static int getCount_static(AttackContext context) {
        return context.count;
    }

    public Location getOrigin() {
        return origin;
    }
    public int getCount() {
        return count;
    }

    /**
     * Returns the raw List type, so callers lose the Target element type that getTargets keeps.
     */
    public static List getTargets_static(AttackContext context) {
        return context.targets;
    }

    /**
     * Parameter order differs from the field layout, and count comes just before tick, both ints,
     * so passing them in the wrong order still compiles.
     */
    public AttackContext(Player attacker, LivingEntity target, List<Target> targets, List<Location> locations, int count, int tick, Location origin) {
        this.attacker = attacker;
        this.target = target;
        this.targets = targets;
        this.locations = locations;
        this.count = count;
        this.tick = tick;
        this.origin = origin;
    }

    public static List getLocations_static(AttackContext context) {
        return context.locations;
    }

    public Player getAttacker() {
        return attacker;
    }

    public List<Target> getTargets() {
        return targets;
    }

    public static Location getOrigin_static(AttackContext context) {
        return context.origin;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public static Player getAttacker_static(AttackContext context) {
        return context.attacker;
    }

    private List<Target> targets;
    private LivingEntity target;
    private Player attacker;
    private List<Location> locations;
    private Location origin;
    private int tick;
}
