/*
 * Immutable record of one step in a chain attack: the caster, the current target, the nodes
 * already hit, a location path with a position index, a bounce count and the origin. Lombok adds
 * getters only.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

@Getter
public class ChainAttack {
    private List<Location> locations;
    private Location origin;
    private int bounces;
    private Player caster;
    private int index;
    private LivingEntity target;
    private List<ChainNode> hitTargets;

    /**
     * Stores both lists by reference, without copying.
     */
    public ChainAttack(Player caster, LivingEntity target, List<ChainNode> hitTargets, List<Location> locations, int index, int bounces, Location origin) {
        this.caster = caster;
        this.target = target;
        this.hitTargets = hitTargets;
        this.locations = locations;
        this.index = index;
        this.bounces = bounces;
        this.origin = origin;
    }
}
