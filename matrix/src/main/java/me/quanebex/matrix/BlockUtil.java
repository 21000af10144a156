package me.quanebex.matrix;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Helpers about blocks and positions in a world.
 */
public class BlockUtil {
    /** The six sides of a block. */
    public static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
    /** In a liquid or on a ladder or vine, where the game moves players by rules of their own. */
    public static boolean isExemptLocation(Location location) {
        return PlayerEnvironment.isInLiquid(location) || PlayerEnvironment.isInClimbable(location);
    }

    /** The blocks right under a player standing at the location: those under the corners of the 0.6 wide box. */
    public static Set<Block> getBlocksUnder(Location location) {
        Set<Block> blocks = new LinkedHashSet<>();
        for (double dx = -0.3; dx <= 0.3; dx += 0.6) {
            for (double dz = -0.3; dz <= 0.3; dz += 0.6) {
                blocks.add(location.clone().add(dx, -0.01, dz).getBlock());
            }
        }
        return blocks;
    }

    /** Liquid right under the player's feet. */
    public static boolean isAboveLiquid(Player player) {
        return getBlocksUnder(player.getLocation()).stream().anyMatch(Block::isLiquid);
    }

    /** A solid block right under the player's feet. */
    public static boolean isOnSolidGround(Player player) {
        return getBlocksUnder(player.getLocation()).stream().anyMatch(block -> block.getType().isSolid());
    }

    /** The player lands on something that takes the fall: slime, hay, a bed, cobweb, water or a ladder or vine. */
    public static boolean hasSoftLanding(Player player) {
        for (Block block : getBlocksUnder(player.getLocation())) {
            String name = block.getType().name();
            if (block.isLiquid() || MaterialTypes.isCobweb(block.getType()) || MaterialTypes.isBed(block.getType())
                    || name.equals("SLIME_BLOCK") || name.equals("HAY_BLOCK") || name.equals("LADDER") || name.equals("VINE")) {
                return true;
            }
        }
        return false;
    }

    /** A block of the material lets a player through: it is not solid (air, plants, liquids...). */
    public static boolean isPassable(Material material) {
        return !material.isSolid();
    }

    /** The block at the location is of that material. */
    public static boolean isMaterialAt(Location location, Material material) {
        return location.getBlock().getType() == material;
    }
}
