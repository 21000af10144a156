/*
 * Gives static checks on the blocks around a location. isCollidingAt and isHeadBlocked scan the
 * block positions around a box at the location, looking for a collision shape whose top lies
 * within 0.001 below the body box's bottom without overlapping it. isHeadBlocked also tests the
 * block above any such shape. isTouchingLiquid samples the location's block, the one below it and
 * four corner points. getNearbyBlocks builds its nine-block lists through getBlockAt2 and
 * floorCoord; no state is shared but the fixed offset table.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class BlockCollision {
    /**
     * Horizontal reach of each sample point from the centre; offsets is built from it once at
     * class load, so a later change to this field does not move the points.
     */
    private static double offset = 0.45d;
    /**
     * Centre, four diagonal corners and four edge midpoints, all at y 0; getNearbyBlocks adds one
     * block per entry, so its lists always hold nine blocks, with repeats when points fall in the
     * same block.
     */
    private static Vector[] offsets = new Vector[]{new Vector(0, 0, 0), new Vector(offset, 0, offset), new Vector(offset, 0, -offset), new Vector(-offset, 0, offset), new Vector(-offset, 0, -offset), new Vector(offset, 0, 0), new Vector(0, 0, offset), new Vector(-offset, 0, 0), new Vector(0, 0, -offset)};

    public static boolean isCollidingAt(final Location location, final double width) {
        final World world = location.getWorld();
        Objects.requireNonNull(world);
        int count = 0;
        final BoundingBox2 bodyBox = new BoundingBox2(location.toVector(), width, 1.5);
        final BoundingBox2 searchBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), width, 2.8F);
        // The int cast truncates toward zero before one block is subtracted, so minX 10.2 starts
        // at 9 and minX -0.5 starts at -1; the upper bound is compared as a double.
        for (int i = (int) searchBox.getMinX() - 1; i <= searchBox.getMaxX() + 1.0; ++i) {
            for (int j = (int) searchBox.getMinY() - 1; j <= searchBox.getMaxY() + 1.0; ++j) {
                for (int k = (int) searchBox.getMinZ() - 1; k <= searchBox.getMaxZ() + 1.0; ++k) {
                    final Block block = world.getBlockAt(i, j, k);
                    if (!BlockTypes.isAirBlock(block)) {
                        BoundingBox2[] boxes;
                        // The first matching shape in a block is enough, since only count > 0
                        // matters to the result.
                        for (int length = (boxes = BlockShapes.getBoxes(block, BoxType.COLLISION)).length, l = 0; l < length; ++l) {
                            final BoundingBox2 box = boxes[l];
                            // a shape whose top lies just at the feet without overlapping the body
                            if (!box.intersects(bodyBox) && box.intersects(searchBox) && box.getMaxY() <= bodyBox.getMinY() && box.getMaxY() >= bodyBox.getMinY() - 0.001) {
                                ++count;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return count > 0;
    }

    public static boolean isTouchingLiquid(final Location location) {
        final Block block = location.getBlock();
        final Block below = block.getRelative(BlockFace.DOWN);
        // All five conditions must hold; at y 64.2 the four corner points are read at y 63.7,
        // which lies in block 63.
        return (block.isLiquid() || below.isLiquid()) && location.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid() && location.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid() && location.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid() && location.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid();
    }

    public static boolean isHeadBlocked(final Location location) {
        final World world = location.getWorld();
        Objects.requireNonNull(world);
        int count = 0;
        // Width is fixed at 0.3 here, while isCollidingAt takes it as a parameter.
        final BoundingBox2 bodyBox = new BoundingBox2(location.toVector(), 0.3F, 1.5);
        final BoundingBox2 searchBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3F, 2.8F);
        // Unlike isCollidingAt, both bounds are int-cast, so the upper limit is the truncated
        // maximum plus one.
        for (int i = (int) searchBox.getMinX() - 1; i <= (int) searchBox.getMaxX() + 1; ++i) {
            for (int j = (int) searchBox.getMinY() - 1; j <= (int) searchBox.getMaxY() + 1; ++j) {
                for (int k = (int) searchBox.getMinZ() - 1; k <= (int) searchBox.getMaxZ() + 1; ++k) {
                    final Block block = world.getBlockAt(i, j, k);
                    if (!BlockTypes.isAirBlock(block)) {
                        BoundingBox2[] boxes;
                        for (int length = (boxes = BlockShapes.getBoxes(block, BoxType.COLLISION)).length, l = 0; l < length; ++l) {
                            final BoundingBox2 box = boxes[l];
                            if (!box.intersects(bodyBox) && box.intersects(searchBox) && box.getMaxY() <= bodyBox.getMinY() && box.getMaxY() >= bodyBox.getMinY() - 0.001) {
                                final BoundingBox2[] aboveBoxes = BlockShapes.getBoxes(block.getRelative(BlockFace.UP), BoxType.COLLISION);
                                // the block above leaves room over this shape
                                if (aboveBoxes.length == 0 || bodyBox.intersectsAny(aboveBoxes) || (aboveBoxes.length == 1 && (aboveBoxes[0].getSizeX() < box.getSizeX() || aboveBoxes[0].getSizeZ() < box.getSizeZ())) || aboveBoxes.length > 1 || aboveBoxes[0].getMinY() - box.getMaxY() >= 1.5) {
                                    ++count;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return count > 0;
    }

    /**
     * Rounds toward negative infinity, unlike an int cast: -0.5 gives -1, not 0.
     */
    public static int floorCoord(final double n) {
        return NumberConversions.floor(n);
    }

    /**
     * The offset is added before flooring, so x 10.6 plus 0.45 gives 11.05 and block 11.
     */
    public static Block getBlockAt2(final Location location, final Vector vector) {
        return location.getWorld().getBlockAt(floorCoord(location.getX() + vector.getX()), floorCoord(location.getY() + vector.getY()), floorCoord(location.getZ() + vector.getZ()));
    }

    public static List<Block> getNearbyBlocks(final Location location) {
        final ArrayList<Block> list = new ArrayList<Block>();
        final double y = location.getY();
        location.getWorld();
        // When y is a whole number, such as 64.0, the samples come from the layer below, y 63.
        if (y % 1.0 == 0.0) {
            for (final Vector vector : offsets) {
                list.add(getBlockAt2(location.clone().add(0.0, -1.0, 0.0), vector));
            }
            return list;
        }
        final Location below = location.clone().add(0.0, -1.0, 0.0);
        boolean useBelow = false;
        // in the lower half of a partial block, look below when a tall block is underneath
        if (location.getY() - location.getBlockY() <= 0.5 && BlockTypes.isAir(location.getBlock().getType())) {
            for (final Vector vector : offsets) {
                if (BlockTypes.isFence(getBlockAt2(below, vector).getType())) {
                    useBelow = true;
                }
            }
        }
        // Without the switch, all nine samples come from the location's own layer.
        for (final Vector vector2 : offsets) {
            if (useBelow) {
                list.add(getBlockAt2(below, vector2));
            } else {
                list.add(getBlockAt2(location, vector2));
            }
        }
        return list;
    }
}
