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

public class RaycastUtils {

    /**
     * @param loc          The location to start from.
     * @param maxDistance  The maximum distance to trace, capped at 120
     * @param transparent  The materials the line passes through
     * @param avoidSize    The maximum number of blocks kept in the result, oldest dropped first (0 = no limit)
     * @param vecDirection The vertical offset applied to the start location
     * @return The blocks along the line up to and including the first non-transparent one
     */
    public static List<Block> getBlocksInLine(Location loc, double vecDirection, Set<Material> transparent, int maxDistance, int avoidSize) {
        Objects.requireNonNull(transparent);
        // Limit the trace distance
        if (maxDistance > 120) maxDistance = 120;

        // Setup some variables
        List<Block> result = new ArrayList<>();
        // The double is passed as the iterator's vertical offset from the start location, not as a
        // direction vector.
        BlockIterator itr = new BlockIterator(loc, vecDirection, maxDistance);

        // Look through all of the blocks in a line
        while (itr.hasNext()) {
            // Gather block data
            Block block = itr.next();
            result.add(block);

            // Trimming happens before the transparency check, so the block that stops the trace is
            // always kept as the last entry. For example, with avoidSize 2 and blocks A, B, C, the
            // result is B, C.
            if (avoidSize != 0) {
                int amount = result.size();
                if (amount > avoidSize) {
                    // Removing index 0 from an ArrayList shifts every remaining entry.
                    result.remove(0);
                }
            }

            if (!transparent.contains(block.getType())) {
                return result;
            }
        }
        // Reached when the distance runs out without meeting an opaque block.
        return result;
    }

    public static List<Block> getBlocksInLine(Location loc, double vecDirection, Set<Material> transparent, int maxDistance) {
        return getBlocksInLine(loc, vecDirection, transparent, maxDistance, 0);
    }

    public static double getAdjustedEyeHeight(Player player, PlayerData data) {
        boolean privacymode = FeatureFlags.isEyeHeightFixEnabled();
        if (privacymode) {
            int privacylevel = ServerVersion.getMinorVersion();
            // At a threshold of 14 or more, the sneak adjustment is skipped entirely.
            if (privacylevel >= 14) {
                return player.getEyeHeight();
            }
            // The lowered height applies only when both the limit and sneaking conditions hold.
            if (data.protocolVersion >= 477 && player.isSneaking()) return player.getEyeHeight() - 0.27;
        }
        return player.getEyeHeight();
    }
}
