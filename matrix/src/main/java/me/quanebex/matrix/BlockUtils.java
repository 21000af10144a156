/*
 * Walks blocks along a location's line of sight with BlockIterator, collecting them until one
 * falls outside a material set, optionally keeping only the newest few; a second helper gives a
 * player's eye height, lowered when sneaking for newer clients on older servers.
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

public class BlockUtils
{
    public static List<Block> getTargetBlocks(Location location, double range, final Set<Material> materials, int maxLength, final int maxBlocks) {
        final List<Block> list = new ArrayList<Block>();
        Objects.requireNonNull(materials);
        // Caps the walk at 120 whatever the caller asks.
        if (maxLength > 120) {
            maxLength = 120;
        }
        try {
            final BlockIterator blockIterator = new BlockIterator(location, range, maxLength);
            while (blockIterator.hasNext()) {
                final Block block = blockIterator.next();
                list.add(block);
                // Sliding window over the last maxBlocks entries; 0 turns it off, which the
                // four-argument overload passes.
                if (maxBlocks != 0 && list.size() > maxBlocks) {
                    list.remove(0);
                }
                final Material type = block.getType();
                // The stopping block is added before this check, so it ends the list; with
                // materials {AIR}, maxBlocks 2 and a path AIR, AIR, AIR, STONE the result is [AIR,
                // STONE].
                if (!materials.contains(type)) {
                    break;
                }
            }
        }
        catch (IllegalStateException e) {
            // the iterator could not continue; keep the blocks collected so far
        }
        return list;
    }
    
    public static List<Block> getTargetBlocks(final Location location, final double range, final Set<Material> materials, final int maxLength) {
        return getTargetBlocks(location, range, materials, maxLength, 0);
    }
    
    public static double getSneakAwareEyeHeight(final Player player, final PlayerData playerData) {
        if (!FeatureFlags.isEnabled()) {
            return player.getEyeHeight();
        }
        // servers before 1.14 with a client of protocol 477 or newer sneak lower
        if (ServerVersion.getMinorVersion() < 14) {
            return (playerData.protocolVersion < 477) ? player.getEyeHeight() : (player.isSneaking() ? (player.getEyeHeight() - 0.27) : player.getEyeHeight());
        }
        return player.getEyeHeight();
    }
}
