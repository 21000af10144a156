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

/**
 * Sight / line-of-sight helpers.
 *
 * The player's eye height is reduced by a fixed 0.27 only when the
 * feature flag is on, the server version is below 14, the client
 * protocol is at least 477 and the player is sneaking.
 */
public class SightUtil {

    /** Offset applied to the eye height of a sneaking player. */
    private static final double LEGACY_SNEAK_EYE_OFFSET = 0.27D;

    /** Lowest client protocol that receives the sneak offset. */
    private static final int LEGACY_PROTOCOL_ID_THRESHOLD = 477;

    /**
     * Returns the eye height the target player should be measured
     * from. Applies the 0.27 offset only when the target sneaks with
     * a client protocol of at least 477 on a server version below 14.
     *
     * @param target  The player whose view line is being built.
     * @param ctx     Context for the target, holding its protocol version.
     *
     * @return        The Y-offset of the view eye line.
     */
    public static double getAdjustedEyeHeight(Player target, PlayerContext ctx) {
        // The offset applies only when guards are registered and the feature flag is on; otherwise
        // the plain eye height is returned.
        final boolean guarded = GuardRegistry.getGuards() != null;
        final boolean enabled = FeatureFlags.isEnabled();
        if (!guarded || !enabled) {
            return target.getEyeHeight();
        }
        // Servers at version 14 or above always get the unadjusted height, whatever the client
        // protocol.
        if (Config.getServerVersion() >= 14) {
            return target.getEyeHeight();
        }
        if (ctx.protocolVersion < LEGACY_PROTOCOL_ID_THRESHOLD) {
            return target.getEyeHeight();
        }
        // Example: an eye height of 1.54 while sneaking yields 1.54 - 0.27 = 1.27.
        if (target.isSneaking()) {
            return target.getEyeHeight() - LEGACY_SNEAK_EYE_OFFSET;
        }
        return target.getEyeHeight();
    }

    /**
     * Returns the list of blocks the player looks through until the
     * first block whose material is not in `transparent`.
     * `maxDistance` is passed to the block iterator as its Y offset.
     * `maxLength` hard-caps the iteration distance at 120 blocks.
     */
    public static List<Block> getLineOfSight(Location location, double maxDistance, Set<Material> transparent, int maxLength) {
        return getLineOfSightSkipping(location, maxDistance, transparent, maxLength, 0);
    }

    public static List<Block> getLineOfSightSkipping(Location location, double maxDistance, Set<Material> transparent, int maxLength, int skippedStartingPoints) {
        // When no guards are registered, the 120-block cap, the skipping and the transparency
        // check are all bypassed.
        final boolean guarded = GuardRegistry.getGuards() != null;
        Objects.requireNonNull(transparent);

		/* Truncating the line of sight to the maxLength defined. maxLength can not be greater than 120 */
        int actualMaxLength = maxLength > 120 && guarded ? 120 : maxLength;

        List<Block> blocks = new ArrayList<>();
        try {
            // The second argument is the Y offset from the location and the third the maximum
            // distance in blocks.
            BlockIterator itr = new BlockIterator(location, maxDistance, actualMaxLength);
            while (itr.hasNext()) {
                final Block block = itr.next();

                blocks.add(block);
                // Without guards the result holds only the first block, or is empty if the
                // iterator yields none.
                if (!guarded) {
                    return blocks;
                }

				/* Keep at most skippedStartingPoints blocks by dropping the oldest one. */
                if (skippedStartingPoints != 0 && blocks.size() > skippedStartingPoints) {
                    // Example: with skippedStartingPoints 2, adding a third block removes the
                    // first, so the list keeps the two most recent blocks. A value of 0 keeps
                    // every block.
                    blocks.remove(0);
                }

                Material type = block.getType();
                // The first non-transparent block is already in the list when the walk stops, so
                // it is part of the result.
                if (!transparent.contains(type))
                    break;
            }
        } catch (IllegalStateException e) {
            // stop iterating and return what was collected
        }
        // An IllegalStateException from the iterator ends the walk early, and the blocks collected
        // so far are returned.
        return blocks;
    }
}
