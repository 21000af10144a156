/*
 * Walks the blocks along a line of sight from an eye position and supplies the eye height to use
 * for a player.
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

public class LineOfSightUtil {
    /**
     * Collects blocks from BlockIterator, starting at the location raised by eyeHeight and
     * reaching up to maxDistance, capped at 120. It stops at, and includes, the first block whose
     * material is not in transparent. A null transparent set throws before any tracing starts.
     */
    public static List<Block> traceBlocks(Location entityLoc, double eyeHeight, Set<Material> transparent, int maxDistance, int maxLength) {
        List<Block> blocks = new ArrayList<>();
        Objects.requireNonNull(transparent);
        
        if (maxDistance > 120) {
            maxDistance = 120;
        }
        
        try {
            BlockIterator itr = new BlockIterator(entityLoc, eyeHeight, maxDistance);
            
            while (itr.hasNext()) {
                Block block = itr.next();
                blocks.add(block);
                // A nonzero maxLength keeps a sliding window of the newest blocks: with 3, adding
                // a fourth drops the first. Zero means no limit.
                if (maxLength != 0 && blocks.size() > maxLength) {
                    blocks.remove(0);
                }
                Material material = block.getType();
                if (transparent.contains(material)) continue;
                return blocks;
            }
        } catch (IllegalStateException ex) {
            return blocks;
        }
        return blocks;
    }
    
    public static List<Block> traceBlocks(Location entityLoc, double eyeHeight, Set<Material> transparent, int maxDistance) {
        return traceBlocks(entityLoc, eyeHeight, transparent, maxDistance, 0);
    }
    
    public static double getEyeHeight(Player player, PlayerData playerData) {
        // The 0.27 reduction applies only when the feature flag is on, the server minor version is
        // below 14, the player's protocol version is at least 477, and the player is sneaking.
        if (FeatureFlags.isEnabled() && ServerVersion.getMinorVersion() < 14 && playerData.protocolVersion >= 477 && player.isSneaking()) {
            return player.getEyeHeight() - 0.27;
        }
        
        return player.getEyeHeight();
    }
}
