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

public class TraceUtil {


    /**
     * Returns a list of blocks along the player's line of sight.
     *
     * @param maxDistance Maximum distance the resultant ray trace may span. Capped at 120.
     */
    public static List<Block> traceBlocks(Location entityLoc, double eyeOffset, Set<Material> transparent, int maxDistance, int maxLength) {
        // transparent must be non-null even when the trace would stop at the first block.
        Objects.requireNonNull(transparent);

        if (maxDistance > 120) {
            maxDistance = 120;
        }

        List<Block> blocks = new ArrayList<Block>();

        try {
            BlockIterator itr = new BlockIterator(entityLoc, eyeOffset, maxDistance);
            while (itr.hasNext()) {
                Block block = itr.next();
                blocks.add(block);

                // A maxLength of 0 keeps every block. Otherwise the oldest are dropped, so
                // maxLength 3 after five blocks keeps the third to fifth.
                if (maxLength != 0) {
                    if (blocks.size() > maxLength) {
                        blocks.remove(0);
                    }
                }

                Material material = block.getType();
                // The first non-transparent block is still in the list, as its last entry.
                if (!transparent.contains(material)) {
                    break;
                }
            }

        } catch (IllegalStateException e) {
        }

        return blocks;
    }


    /**
     * Returns a list of blocks along the player's line of sight.
     *
     * @param maxDistance Maximum distance the resultant ray trace may span. Capped at 120.
     */
    public static List<Block> traceBlocks(Location entityLoc, double eyeOffset, Set<Material> transparent, int maxDistance) {
        return traceBlocks(entityLoc, eyeOffset, transparent, maxDistance, 0);
    }

    public static double getEyeHeightFor(Player player, PlayerData playerData) {
        if (!FeatureFlags.isEnabled())
            return player.getEyeHeight();

        if (ServerVersion.getMinorVersion() >= 14) {
            return player.getEyeHeight();
        } else if (playerData.protocolVersion >= 477) {
            if (player.isSneaking())
                return player.getEyeHeight() - 0.27d;
            return player.getEyeHeight();
        } else {
            return player.getEyeHeight();
        }
    }
}
