/*
 * Walks blocks along a player's line of sight and works out an eye height adjusted for sneaking
 * clients. getLineBlocks collects blocks until it meets one whose material is not in the given
 * set, optionally keeping only the most recent ones.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class RayUtil {
    public static List<Block> getLineBlocks(Location player, double eyeHeight, Set<Material> unthrough, int range, int distance) {
        Objects.requireNonNull(unthrough);
        // Longer ranges are cut to 120 blocks whatever the caller asks.
        if (range > 120) range = 120;

        List<Block> blocks = new ArrayList<>();
        BlockIterator blockIterator = new BlockIterator(player, eyeHeight, range);

        while (blockIterator.hasNext()) {
            Block block = blockIterator.next();
            blocks.add(block);

            // With distance 2, after blocks A, B and C the list holds B and C; zero keeps every
            // block.
            if (distance != 0 && blocks.size() > distance) {
                blocks.remove(0);
            }

            // keep going only while the block type is in the set
            if (unthrough.contains(block.getType())) {
                continue;
            }

            // The first block outside the set is kept as the last entry and ends the walk. If the
            // iterator runs out first, all collected blocks are returned.
            return blocks;
        }

        return blocks;
    }

    public static List<Block> getLineBlocks(Location player, double eyeHeight, Set<Material> unthrough, int range) {
        return getLineBlocks(player, eyeHeight, unthrough, range, 0);
    }

    public static double getPlayerEyeHeight(Player player, CheckRegistry ign) {
        if (!VersionHook.isAvailable()) {
            return player.getEyeHeight();
        }
        // At a server version value of 14 or more, the raw height is used unchanged.
        if (ServerVersion.getVersion() >= 14) {
            return player.getEyeHeight();
        }
        // clients on protocol 477 or newer have a lower eye height while sneaking
        if (ign.protocolVersion >= 477 && player.isSneaking()) return player.getEyeHeight() - 0.27;
        return player.getEyeHeight();
    }

}
