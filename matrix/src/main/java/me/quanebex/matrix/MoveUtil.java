package me.quanebex.matrix;

import java.util.Collection;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Where a moving player (or the vehicle under them) is: in or by liquid, in the air, near the ground, among given
 * blocks.
 */
public class MoveUtil {
    // The centre and the edges of a 0.6 wide box
    private static final double[] FOOTPRINT = {-0.3, 0, 0.3};

    /** The player moves as the game lets them anyway: flying allowed, or in creative or spectator mode. */
    public static boolean isExempt(Player player) {
        return player.getAllowFlight() || player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR;
    }

    /** In liquid or on a ladder or vine, where bodies move as the game's physics there let them. */
    public static boolean isExemptLocation(Location location) {
        return PlayerEnvironment.isInLiquid(location) || PlayerEnvironment.isClimbableOrOpenDoor(location, false);
    }

    public static boolean isInLiquid(Player player) {
        return PlayerEnvironment.isInLiquid(player.getLocation());
    }

    /** Liquid at the location's level or the one below, under the box or beside it. */
    public static boolean isNearLiquid(Location location) {
        for (int dy = -1; dy <= 0; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (location.getBlock().getRelative(dx, dy, dz).isLiquid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Nothing solid under any part of the box. */
    public static boolean isInAir(Location location) {
        return !hasSolidBelow(location, 1);
    }

    /** Something solid under the box within two blocks. */
    public static boolean isNearGround(Location location) {
        return hasSolidBelow(location, 2);
    }

    /** Nothing but air within a block of the location, from below the feet to the head. */
    public static boolean isClear(Location location) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!MaterialTypes.isAir(location.getBlock().getRelative(dx, dy, dz).getType())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** A block of one of the kinds within a block of the location, from below the feet to the head. */
    public static boolean isNearAny(Location location, Collection<Material> types) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (types.contains(location.getBlock().getRelative(dx, dy, dz).getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A solid block where the box stands, and, when asked, in the block above as well. */
    public static boolean hasCollision(Location location, boolean above) {
        for (double dx : FOOTPRINT) {
            for (double dz : FOOTPRINT) {
                Block block = location.clone().add(dx, 0, dz).getBlock();
                if (block.getType().isSolid() || above && block.getRelative(0, 1, 0).getType().isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    // A solid block under the box, down to the given depth
    private static boolean hasSolidBelow(Location location, int depth) {
        for (double dx : FOOTPRINT) {
            for (double dz : FOOTPRINT) {
                for (int dy = 1; dy <= depth; dy++) {
                    Location below = location.clone().add(dx, -dy + 0.999, dz);
                    if (below.getBlock().getType().isSolid() && below.getBlockY() < location.getY()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
