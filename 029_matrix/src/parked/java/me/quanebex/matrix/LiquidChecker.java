/*
 * Samples blocks around a location to tell whether it sits in liquid or next to something solid.
 * Both sampling methods take nine points in the horizontal plane (the centre, four diagonal
 * corners and four axis points) and map each to a block through getRelativeBlock, which floors the
 * summed coordinates. The hasSolidNeighbor checks scan those lists and stop at the first block
 * that is neither AIR nor liquid. Which vertical layer is sampled depends on the fractional Y of
 * the location and, for low positions over air, on whether MaterialChecker.isSupportBlock accepts
 * a block in the layer below.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class LiquidChecker {
    /**
     * Horizontal distance from the centre to each sampled corner, just under half a block, so
     * samples stay inside a block-wide footprint.
     */
    private static double edgeOffset = 0.45;
    /**
     * Same nine-point layout, in the same order, that getSurroundingBlocks builds for a given
     * radius; this array matches a radius of edgeOffset.
     */
    private static Vector[] edgeOffsets = new Vector[] {
            new Vector(0, 0, 0),
            new Vector(edgeOffset, 0, edgeOffset),
            new Vector(edgeOffset, 0, -edgeOffset),
            new Vector(-edgeOffset, 0, edgeOffset),
            new Vector(-edgeOffset, 0, -edgeOffset),
            new Vector(edgeOffset, 0, 0),
            new Vector(0, 0, edgeOffset),
            new Vector(-edgeOffset, 0, 0),
            new Vector(0, 0, -edgeOffset)
    };

    /**
     * Rounds toward negative infinity, so -0.5 gives -1 where an int cast would give 0; this keeps
     * negative coordinates in the right block.
     */
    public static int floor(double num) {
        return NumberConversions.floor(num);
    }

    // The block at or below must be liquid, and so must all four corners half a block down.
    public static boolean isStandingInLiquid(final Location loc) {
        final Block block = loc.getBlock();
        final Block block2 = block.getRelative(BlockFace.DOWN);
        // The && chain short-circuits, so a non-liquid centre and below skips the corner lookups;
        // for loc (10.5, 64.2, 10.5) the corners at x and z 10.05 or 10.95 and y 63.7 all fall in
        // block (10, 63, 10).
        return (block.isLiquid() || block2.isLiquid())
                && loc.clone().add(edgeOffset, -0.5, edgeOffset).getBlock().isLiquid()
                && loc.clone().add(edgeOffset, -0.5, -edgeOffset).getBlock().isLiquid()
                && loc.clone().add(-edgeOffset, -0.5, edgeOffset).getBlock().isLiquid()
                && loc.clone().add(-edgeOffset, -0.5, -edgeOffset).getBlock().isLiquid();
    }

    /**
     * Only Material.AIR is skipped as empty; any other type that is not liquid makes the result
     * true at once.
     */
    public static boolean hasSolidNeighbor(Location loc) {
        for (Block surrounding : getSurroundingBlocksAt(loc)) {
            if (surrounding.getType() == Material.AIR) {
                continue;
            }
            if (surrounding.isLiquid()) {
                continue;
            }

            return true;
        }
        return false;
    }

    /**
     * Works like hasSolidNeighbor but with the sample points spread by the given radius instead of
     * edgeOffset.
     */
    public static boolean hasSolidNeighborInRadius(Location loc, double radius) {
        for (Block surrounding : getSurroundingBlocks(loc, radius)) {
            if (surrounding.getType() == Material.AIR) {
                continue;
            }
            if (surrounding.isLiquid()) {
                continue;
            }

            return true;
        }
        return false;
    }

    public static List<Block> getSurroundingBlocks(Location loc, double radius) {
        // Offsets are rebuilt on each call from radius; with a radius under one block several
        // points can floor into the same block, and such duplicates stay in the returned list.
        final Vector[] array = {
                new Vector(0, 0, 0),
                new Vector(radius, 0, radius),
                new Vector(radius, 0, -radius),
                new Vector(-radius, 0, radius),
                new Vector(-radius, 0, -radius),
                new Vector(radius, 0, 0),
                new Vector(0, 0, radius),
                new Vector(-radius, 0, 0),
                new Vector(0, 0, -radius)
        };

        List<Block> living = new ArrayList<>();

        // Y with no fractional part means the position rests on a block top, so the layer below is
        // sampled; y 64.0 samples blocks at y 63.
        if (loc.getY() % 1.0 == 0.0) { // The loc is exactly on a block boundary.
            Location location = loc.clone();
            location.add(0.0, -1.0, 0.0); // Move into the block below.

            for (final Vector vector : array) {
                living.add(getRelativeBlock(location, vector));
            }

            return living;
        }

        Location location = loc.clone();

        Location clone = location.clone();

        location = location.clone().add(0.0, -1.0, 0.0);

        boolean under = false;

        // In the lower half of a block, and only when the block at loc is AIR, the layer below is
        // searched for any support block; one match is enough to switch sampling down a layer.
        if (clone.getY() - clone.getBlockY() <= 0.5) {
            if (clone.getBlock().getType() == Material.AIR) {
                for (final Vector vector2 : array) {
                    if (MaterialChecker.isSupportBlock(getRelativeBlock(location, vector2).getType())) {
                        under = true;
                    }
                }
            }
        }

        // For y 64.3 over air with a support block at y 63, the y 63 layer is returned; for y 64.7
        // the test is skipped and the y 64 layer is returned.
        for (final Vector vector2 : array) {
            if (under) {
                living.add(getRelativeBlock(location, vector2));
            } else {
                living.add(getRelativeBlock(clone, vector2));
            }
        }

        return living;
    }

    /**
     * Same layer choice as getSurroundingBlocks, using the fixed edgeOffsets array in place of a
     * radius.
     */
    public static List<Block> getSurroundingBlocksAt(Location loc) {
        List<Block> living = new ArrayList<>();

        if (loc.getY() % 1.0 == 0.0) { // The loc is exactly on a block boundary.
            Location location = loc.clone();
            location.add(0.0, -1.0, 0.0); // Move into the block below.

            for (final Vector vector : edgeOffsets) {
                living.add(getRelativeBlock(location, vector));
            }

            return living;
        }

        Location clone = loc.clone();

        Location location = clone.clone();
        location = location.clone().add(0.0, -1.0, 0.0);

        boolean under = false;

        if (clone.getY() - clone.getBlockY() <= 0.5) {
            if (clone.getBlock().getType() == Material.AIR) {
                for (final Vector vector2 : edgeOffsets) {
                    if (MaterialChecker.isSupportBlock(getRelativeBlock(location, vector2).getType())) {
                        under = true;
                    }
                }
            }
        }

        for (final Vector vector2 : edgeOffsets) {
            if (under) {
                living.add(getRelativeBlock(location, vector2));
            } else {
                living.add(getRelativeBlock(clone, vector2));
            }
        }
        return living;
    }

    /**
     * Each coordinate is summed before flooring, so at x 10.5 the offsets ±0.45 give 10.95 and
     * 10.05, both block 10, while at x 10.6 the positive offset reaches 11.05 and block 11.
     */
    public static Block getRelativeBlock(Location loc, Vector vec) {
        return loc.getWorld().getBlockAt(floor(loc.getX() + vec.getX()), floor(loc.getY() + vec.getY()), floor(loc.getZ() + vec.getZ()));
    }
}
