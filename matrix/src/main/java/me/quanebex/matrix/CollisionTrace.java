package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Finds what a player's box (0.6 wide, 1.8 high) runs into on a move: the blocks the box overlaps anywhere between
 * the two positions, of every kind, with the solid ones taken as full cubes.
 */
public class CollisionTrace {
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    public static CollisionCache trace(Player player, World world, Location from, Location to) {
        double minX = Math.min(from.getX(), to.getX()) - HALF_WIDTH;
        double minY = Math.min(from.getY(), to.getY());
        double minZ = Math.min(from.getZ(), to.getZ()) - HALF_WIDTH;
        double maxX = Math.max(from.getX(), to.getX()) + HALF_WIDTH;
        double maxY = Math.max(from.getY(), to.getY()) + HEIGHT;
        double maxZ = Math.max(from.getZ(), to.getZ()) + HALF_WIDTH;
        List<Block> blocks = new ArrayList<>();
        for (int x = (int) Math.floor(minX); x < maxX; x++) {
            for (int y = (int) Math.floor(minY); y < maxY; y++) {
                for (int z = (int) Math.floor(minZ); z < maxZ; z++) {
                    blocks.add(world.getBlockAt(x, y, z));
                }
            }
        }
        return new CollisionCache(blocks);
    }

    /**
     * Follows the box from one position to the other in steps of at most 0.1 and finds the first block whose
     * collision boxes it enters on the way without being inside them at the start: the block the move clipped
     * through.
     */
    public static Clip trace(Player player, Vector from, Vector to, World world, PlayerData data) {
        Vector move = to.clone().subtract(from);
        int steps = (int) Math.ceil(move.length() / 0.1) + 1;
        BoundingBox2 start = new BoundingBox2(from, HALF_WIDTH - 0.001, HEIGHT - 0.002).expandUp(0.001);
        boolean touched = false;
        for (int step = 1; step <= steps; step++) {
            Vector at = from.clone().add(move.clone().multiply(step / (double) steps));
            BoundingBox2 box = new BoundingBox2(at, HALF_WIDTH - 0.001, HEIGHT - 0.002).expandUp(0.001);
            BoundingBox2 near = new BoundingBox2(at, HALF_WIDTH + 0.001, HEIGHT + 0.001).expandDown(0.001);
            for (int x = (int) Math.floor(near.getMinX()); x <= Math.floor(near.getMaxX()); x++) {
                for (int y = (int) Math.floor(near.getMinY()); y <= Math.floor(near.getMaxY()); y++) {
                    for (int z = (int) Math.floor(near.getMinZ()); z <= Math.floor(near.getMaxZ()); z++) {
                        Block block = world.getBlockAt(x, y, z);
                        for (BoundingBox2 shape : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                            if (shape.intersects(box) && !shape.intersects(start)) {
                                return new Clip(block, true);
                            }
                            touched |= shape.intersects(near);
                        }
                    }
                }
            }
        }
        return new Clip(null, touched);
    }

    /** The kinds of block the box overlaps on the move. */
    public static List<Material> getCollidedMaterials(Player player, Location from, Location to) {
        return trace(player, from.getWorld(), from, to).getBlockList();
    }

    /** A setback to the location puts the player's box in no solid block. */
    public static boolean canReach(Location location, PlayerData data) {
        return !trace(data.getPlayer(), location.getWorld(), location, location).hasCollision();
    }

    /** The move ends standing on a block, so an upward move of up to 0.6 is a step onto it. */
    public static boolean isStepAllowed(Player player, Location to, PlayerData data) {
        return CollisionUtil.canStepUp(to) && canReach(to, data);
    }

    /**
     * How far the box really moves up or down from one position towards the other: the vertical move, cut short by
     * the first solid block in the way.
     */
    public static double traceVerticalMove(Player player, PlayerData data, World world, Vector from, Vector to) {
        double move = to.getY() - from.getY();
        int minX = (int) Math.floor(from.getX() - HALF_WIDTH);
        int maxX = (int) Math.floor(from.getX() + HALF_WIDTH - 1.0E-7);
        int minZ = (int) Math.floor(from.getZ() - HALF_WIDTH);
        int maxZ = (int) Math.floor(from.getZ() + HALF_WIDTH - 1.0E-7);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (move < 0) {
                    // The highest solid top between the feet and where they would end
                    for (int y = (int) Math.floor(from.getY() - 1.0E-7); y >= Math.floor(from.getY() + move); y--) {
                        if (world.getBlockAt(x, y, z).getType().isSolid() && y + 1 <= from.getY() + 1.0E-7) {
                            move = Math.max(move, y + 1 - from.getY());
                            break;
                        }
                    }
                } else if (move > 0) {
                    // The lowest solid bottom between the head and where it would end
                    double head = from.getY() + HEIGHT;
                    for (int y = (int) Math.floor(head); y < head + move; y++) {
                        if (world.getBlockAt(x, y, z).getType().isSolid() && y >= head - 1.0E-7) {
                            move = Math.min(move, y - head);
                            break;
                        }
                    }
                }
            }
        }
        return move;
    }

    /** What a move's box ran into: the block it clipped through, if any, and whether it touched a block at all. */
    public static class Clip {
        private final Block clipBlock;
        private final boolean physicsCorrect;

        Clip(Block clipBlock, boolean physicsCorrect) {
            this.clipBlock = clipBlock;
            this.physicsCorrect = physicsCorrect;
        }

        public Optional<Block> getClipBlock() {
            return Optional.ofNullable(clipBlock);
        }

        /** The box met a block's collision boxes on the way, as a move that a block stopped does. */
        public boolean isPhysicsCorrect() {
            return physicsCorrect;
        }
    }
}
