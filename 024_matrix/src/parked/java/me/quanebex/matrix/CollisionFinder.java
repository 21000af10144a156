package me.quanebex.matrix;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A utility class for finding collisions between bounding boxes and blocks.
 */
public class CollisionFinder {

    /**
     * Finds a block whose bounding box touches the player's moved and end bounding boxes
     * but not the player's previous bounding box.
     *
     * @param player        the player whose movement is to be checked
     * @param previous      the starting location of the player
     *
     * @param destination      the ending location of the player
     * @param world         the world in which the player is moving
     * @return an {@link Optional} containing the colliding block, or an empty {@link Optional} if no collision is found
     */
    public static Optional<Block> findClearBlock(Player player, Vector previous, Vector destination, World world) {
        // Sneaking lowers the bounding box height only on version 14 and above
        double bbHeight = ServerVersion.minor() >= 14 && player.isSneaking() ? 1.5 : 1.8f;

        // Calculate the player's movement delta
        Vector delta = destination.clone().subtract(previous);

        // Create a bounding box at the previous location, moved by the delta
        MatrixObject moveBB = new MatrixObject(previous, 0.30000001192, bbHeight);
        // Shifting by the delta places this box where the player's end box would be, computed from
        // the previous position, so it can differ slightly from endBB.
        moveBB.moveTo(delta.getX(), delta.getY(), delta.getZ());

        // Create a bounding box for the player's previous location
        MatrixObject prevBB = new MatrixObject(previous, 0.30000001192, bbHeight);

        // Create a bounding box for the player's end location
        MatrixObject endBB = new MatrixObject(destination, 0.30000001192, bbHeight);

        // Iterate over all blocks around the moved bounding box (2 below, 1 above on each axis)
        for (int x = (int) moveBB.getMinX() - 2; x <= moveBB.getMaxX() + 1; x++) {
            // The int cast truncates toward zero, so for negative coordinates it rounds up. The
            // extra margin below still covers the blocks under the box.
            for (int y = (int) moveBB.getMinY() - 2; y <= moveBB.getMaxY() + 1; y++) {
                // The upper bound compares an int with a double, so a maximum of 4.3 reaches z =
                // 5.
                for (int z = (int) moveBB.getMinZ() - 2; z <= moveBB.getMaxZ() + 1; z++) {
                    // Get the block at the current coordinates
                    Block block = world.getBlockAt(x, y, z);

                    // If the block is an air block, skip it
                    if (block.getType() == Material.AIR) continue;

                    // Get the bounding boxes of the block
                    MatrixObject[] blockBBs = BlockBoxes.boxesOf(block, ToolType.DEFAULT);

                    // Iterate over all of the block's bounding boxes
                    for (final MatrixObject bb : blockBBs) {
                        // If the player's moved bounding box touches the block's bounding box
                        if (bb.touches(moveBB)) {
                            // If the block's bounding box also touches the player's end bounding box
                            if (bb.touches(endBB)) {
                                // If the block's bounding box does not touch the player's previous bounding box
                                if (!bb.touches(prevBB)) {
                                    // Return the block
                                    return Optional.of(block);
                                }
                            }
                        }
                    }
                }
            }
        }
        // If no block was found, return an empty Optional
        return Optional.empty();
    }

    /**
     * Collect the set of block boxes which are touching the given {@link MatrixObject}
     * @param world The world of the given box.
     * @param box The given box.
     * @return The set of block boxes which are touching the given box.
     */
    public static Set<MatrixObject> collectBoxBlocks(final World world, final MatrixObject box) {
        // Each block can add several boxes, and they are only collected when touching, so the
        // builder keeps the touching ones in scan order.
        Stream.Builder<MatrixObject> builder = Stream.builder();

        // This uses a one-block margin on every side. The int cast truncates toward zero, which
        // matters for negative minimums.
        for (int x = (int) box.getMinX() - 1; x <= box.getMaxX() + 1.0; x++) {
            for (int y = (int) box.getMinY() - 1; y <= box.getMaxY() + 1.0; y++) {
                for (int z = (int) box.getMinZ() - 1; z <= box.getMaxZ() + 1.0; z++) {
                    // Air blocks are not skipped here, so every position in the range asks
                    // BlockBoxes for its boxes.
                    final MatrixObject[] support = BlockBoxes.boxesOf(world.getBlockAt(x, y, z), ToolType.DEFAULT);
                    for (final MatrixObject object : support) {
                        if (object.touches(box)) { // 如果方块的碰撞箱与给定的碰撞箱相交
                            builder.accept(object);
                        }
                    }
                }
            }
        }
        // Duplicate boxes collapse by MatrixObject's equals and hashCode. An empty set means no
        // block box touched the given box.
        return builder.build().collect(Collectors.toSet());
    }
}
