/*
 * Collects the blocks along an entity's line of sight, starting from its location raised by an eye
 * height and stopping at the first block whose material is not in the transparent set. An optional
 * length limit keeps only the most recent blocks. It also works out the eye height to use,
 * lowering it for a sneaking player only when the flag is on, the server minor version is below 14
 * and the client protocol is at least 477.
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
    public static List<Block> getLineOfSight(Location entityLoc, double eyeHeight, Set<Material> transparent, int maxDistance, int maxLength) {
        Objects.requireNonNull(transparent);
        // The reach is capped at 120 blocks, whatever the caller asks for.
        if (maxDistance > 120) {
            maxDistance = 120;
        }
        final List<Block> blocks = new ArrayList<>();
        try {
            final BlockIterator itr = new BlockIterator(entityLoc, eyeHeight, maxDistance);
            while (itr.hasNext()) {
                final Block block = itr.next();
                blocks.add(block);
                // Sliding window: with maxLength 2 and blocks A, B, C the list ends as [B, C]. The
                // blocking block is added before the material check, so it is always the last
                // element.
                if (maxLength != 0 && blocks.size() > maxLength) {
                    blocks.remove(0);
                }
                final Material material = block.getType();
                if (!transparent.contains(material)) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // iteration failed; return the blocks collected so far
        }
        return blocks;
    }

    /**
     * Passing 0 turns off trimming, so every block up to the first opaque one is returned.
     */
    public static List<Block> getLineOfSight(Location entityLoc, double eyeHeight, Set<Material> transparent, int maxDistance) {
        return getLineOfSight(entityLoc, eyeHeight, transparent, maxDistance, 0);
    }

    public static double getEyeHeight(Player player, PlayerData playerData) {
        if (!FeatureFlags.isEyeHeightFixEnabled()) {
            return player.getEyeHeight();
        }

        if (ServerVersion.getMinorVersion() >= 14 || playerData.protocolVersion < 477) {
            return player.getEyeHeight();
        } else {
            // In that case a sneaking player's eye height is lowered by 0.27.
            if (player.isSneaking()) {
                return player.getEyeHeight() - 0.27D;
            } else {
                return player.getEyeHeight();
            }
        }
    }
}
