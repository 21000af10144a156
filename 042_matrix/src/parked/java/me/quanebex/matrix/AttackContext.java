/*
 * Bundles the attacking player, the attacked living entity, a location and a BlockInfo into one
 * immutable value, all set once in the constructor and never reassigned.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

//hold data when player attack a entity
public class AttackContext {
    private final Player player;
    private final LivingEntity target;
    private final Location location;
    private final BlockInfo direction;

    public AttackContext(Player player, LivingEntity target, Location location, BlockInfo direction) {
        this.player = player;
        this.target = target;
        this.location = location;
        this.direction = direction;
    }

    /**
     * The static accessors return the same fields as the instance getters, so either form can be
     * passed as a method reference taking an AttackContext.
     */
    public static BlockInfo directionOf(AttackContext context) {
        return context.direction;
    }

    public Location getLocation() {
        return location;
    }

    public Player getPlayer() {
        return player;
    }

    public static Location locationOf(AttackContext context) {
        return context.location;
    }

    public static Player playerOf(AttackContext context) {
        return context.player;
    }

    public static LivingEntity targetOf(AttackContext context) {
        return context.target;
    }

    public BlockInfo getDirection() {
        return direction;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
