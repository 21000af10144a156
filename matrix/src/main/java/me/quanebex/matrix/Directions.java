package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Where a player is: on the ground, in a liquid, on a ladder or vine, in a web, by a liquid.
 */
public class Directions {
    public static boolean isChunkLoaded(Location location) {
        return ChunkUtils.isChunkLoaded(location.getWorld(), location);
    }

    public static boolean isInLiquid(Location location) {
        return PlayerEnvironment.isInLiquid(location);
    }

    /** Water at the player's feet or head. */
    public static boolean isInWater(Player player) {
        return isAtFeetOrHead(player, Material.WATER, "STATIONARY_WATER");
    }

    /** Lava at the player's feet or head. */
    public static boolean isInLava(Player player) {
        return isAtFeetOrHead(player, Material.LAVA, "STATIONARY_LAVA");
    }

    /** A cobweb at the player's feet or head. */
    public static boolean isInWeb(Player player) {
        Block feet = player.getLocation().getBlock();
        return MaterialTypes.isCobweb(feet.getType()) || MaterialTypes.isCobweb(feet.getRelative(BlockFace.UP).getType());
    }

    /** A liquid at the player's feet or head, or beside them. */
    public static boolean isNearLiquid(Player player) {
        Block feet = player.getLocation().getBlock();
        for (Block block : new Block[] {feet, feet.getRelative(BlockFace.UP)}) {
            if (block.isLiquid()) {
                return true;
            }
            for (BlockFace face : PlayerEnvironment.HORIZONTAL_FACES) {
                if (block.getRelative(face).isLiquid()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOnClimbable(Player player) {
        return PlayerEnvironment.isOnLadderOrVine(player);
    }

    public static boolean isOnClimbable(Location location) {
        return PlayerEnvironment.isClimbableAt(location, false);
    }

    public static boolean isOnGround(Player player) {
        return PlayerUtil.isOnGround(player);
    }

    private static boolean isAtFeetOrHead(Player player, Material type, String legacyStill) {
        Block feet = player.getLocation().getBlock();
        for (Block block : new Block[] {feet, feet.getRelative(BlockFace.UP)}) {
            Material material = block.getType();
            if (material == type || ServerVersion.getMinorVersion() < 13 && material.name().equals(legacyStill)) {
                return true;
            }
        }
        return false;
    }
}
