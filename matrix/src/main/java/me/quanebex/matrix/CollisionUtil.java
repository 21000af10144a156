/*
 * Answers geometric questions about a player position in a Bukkit world: whether it borders a
 * block, whether a ledge right under the feet can be stepped onto, whether anything solid is
 * underfoot, which blocks lie under the body's corners, and whether the body is in liquid. The
 * step-up and standing checks share one scan. It builds a box at the feet and a taller box
 * starting one block lower, walks every block cell around the taller one, and keeps collision
 * boxes whose top sits at the feet or at most 0.001 below without overlapping the feet box. Corner
 * sampling reads a fixed table of nine horizontal offsets, and nothing changes after class load.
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

public class CollisionUtil {
    /**
     * Horizontal reach from the centre to a sampled corner; it is read only while the offset table
     * below is built, so changing it later moves no offsets.
     */
    private static double cornerOffset = 0.45;
    /**
     * The centre, four diagonal corners and four edge midpoints; every Y is zero, so a sample
     * stays in the same block layer as its base location.
     */
    private static Vector[] cornerOffsets = {
            new Vector(0, 0, 0),
            new Vector(cornerOffset, 0, cornerOffset),
            new Vector(cornerOffset, 0, -cornerOffset),
            new Vector(-cornerOffset, 0, cornerOffset),
            new Vector(-cornerOffset, 0, -cornerOffset),
            new Vector(cornerOffset, 0, 0),
            new Vector(0, 0, cornerOffset),
            new Vector(-cornerOffset, 0, 0),
            new Vector(0, 0, -cornerOffset)
    };

    /**
     * Returns false only when the feet block and the block beneath are air and every neighbour of
     * both in PlayerEnvironment.HORIZONTAL_FACES is air too; a non-air feet or lower block returns
     * true at once.
     */
    public static boolean isOnEdge(Location location) {
        WrappedBlock wrappedBlock = WrappedBlock.of(location);
        WrappedBlock below = wrappedBlock.getRelative(BlockFace.DOWN);
        if (MaterialTypes.isAir(wrappedBlock.getType()) && MaterialTypes.isAir(below.getType())) {
            for (BlockFace face : PlayerEnvironment.HORIZONTAL_FACES) {
                if (!MaterialTypes.isAir(wrappedBlock.getRelative(face).getType()) || !MaterialTypes.isAir(below.getRelative(face).getType())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean canStepUp(Location location) {
        World world = location.getWorld();
        Objects.requireNonNull(world);

        // The first box is the body at the feet; the second starts one block lower and is taller,
        // so it also covers the layer under the feet.
        final BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3f, 1.5f);
        final BoundingBox2 stepUpBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3f, 2.8f);

        // Bounds are cast to int before the extra cell is added on each side, so the scan reaches
        // one cell past the truncated box limits.
        for (int x = (int) stepUpBox.getMinX() - 1; x <= (int) stepUpBox.getMaxX() + 1; x++) {
            for (int y = (int) stepUpBox.getMinY() - 1; y <= (int) stepUpBox.getMaxY() + 1; y++) {
                for (int z = (int) stepUpBox.getMinZ() - 1; z <= (int) stepUpBox.getMaxZ() + 1; z++) {
                    Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if(MaterialTypes.isAir(block)) continue;
                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                        // Shapes the body already overlaps are skipped, so a block the player
                        // stands inside never counts as a ledge.
                        if(cube.intersects(playerBox)) continue;
                        if (!cube.intersects(stepUpBox))
                            continue;
                        // This test and the next keep only tops between 0.001 below the feet and
                        // the feet: feet at y=64.0 accept a top of 64.0 or 63.9995 but not 63.99
                        // or 64.5.
                        if (!(cube.getMaxY() <= playerBox.getMinY())) {
                            continue;
                        }
                        if (!(cube.getMaxY() >= playerBox.getMinY() - 0.001)) {
                            continue;
                        }
                        // The shapes of the block directly above the ledge decide the result, and
                        // each case below returns true at once, so the first qualifying box ends
                        // the whole scan.
                        BoundingBox2[] upBlockBoxes = BlockBoxes.getBlockBoxes(block.getRelative(BlockFace.UP), BoxType.COLLISION);
                        if (upBlockBoxes.length == 0) {
                            return true;
                        }
                        if (playerBox.intersectsAny(upBlockBoxes)) {
                            return true;
                        }
                        // A single upper shape narrower than the ledge on X or Z, or starting at
                        // least 1.5 above its top, also qualifies: a top of 64.0 and an upper
                        // minimum of 65.5 give exactly 1.5. One upper shape that fails all three
                        // lets the scan move on.
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getSize(BoundingBox2.Axis.X) < cube.getSize(BoundingBox2.Axis.X)) {
                            return true;
                        }
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getSize(BoundingBox2.Axis.Z) < cube.getSize(BoundingBox2.Axis.Z)) {
                            return true;
                        }
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getMinY() - cube.getMaxY() >= 1.5f) {
                            return true;
                        }
                        if (upBlockBoxes.length > 1) {
                            return true;
                        }
                    }
                }
            }
        }

        // Reached when no shape passes every test, including when every scanned cell is air.
        return false;
    }

    /**
     * Same scan and tests as canStepUp, but ledge shapes come from
     * BlockBoxes.getBlockBoxesForPlayer with the given data, while the shapes above the ledge
     * still come from BlockBoxes.getBlockBoxes without it.
     */
    public static boolean canStepUpWithData(Location location, PlayerData data) {
        World world = location.getWorld();
        Objects.requireNonNull(world);

        final BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3f, 1.5f);
        final BoundingBox2 stepUpBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3f, 2.8f);

        for (int x = (int) stepUpBox.getMinX() - 1; x <= (int) stepUpBox.getMaxX() + 1; x++) {
            for (int y = (int) stepUpBox.getMinY() - 1; y <= (int) stepUpBox.getMaxY() + 1; y++) {
                for (int z = (int) stepUpBox.getMinZ() - 1; z <= (int) stepUpBox.getMaxZ() + 1; z++) {
                    Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if(MaterialTypes.isAir(block)) continue;
                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxesForPlayer(block, BoxType.COLLISION, data)) {
                        if(cube.intersects(playerBox)) continue;
                        if (!cube.intersects(stepUpBox))
                            continue;
                        if (!(cube.getMaxY() <= playerBox.getMinY())) {
                            continue;
                        }
                        if (!(cube.getMaxY() >= playerBox.getMinY() - 0.001)) {
                            continue;
                        }
                        BoundingBox2[] upBlockBoxes = BlockBoxes.getBlockBoxes(block.getRelative(BlockFace.UP), BoxType.COLLISION);
                        if (upBlockBoxes.length == 0) {
                            return true;
                        }
                        if (playerBox.intersectsAny(upBlockBoxes)) {
                            return true;
                        }
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getSize(BoundingBox2.Axis.X) < cube.getSize(BoundingBox2.Axis.X)) {
                            return true;
                        }
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getSize(BoundingBox2.Axis.Z) < cube.getSize(BoundingBox2.Axis.Z)) {
                            return true;
                        }
                        if (upBlockBoxes.length == 1 && upBlockBoxes[0].getMinY() - cube.getMaxY() >= 1.5f) {
                            return true;
                        }
                        if (upBlockBoxes.length > 1) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Forwards both arguments unchanged, so it always agrees with hasStandingBlock.
     */
    public static boolean isStandingAt(Location location, double expand) {
        // Air at the location with a non-air block below goes through the box search as well.
        return hasStandingBlock(location, expand);
    }

    /**
     * Applies the same ledge tests as canStepUp, with expand as the box width argument, but never
     * looks at the block above a ledge; any cell holding a qualifying shape makes the result true.
     */
    public static boolean hasStandingBlock(Location location, double expand) {
        World world = location.getWorld();
        Objects.requireNonNull(world);

        final BoundingBox2 playerBox = new BoundingBox2(location.toVector(), expand, 1.5f);
        final BoundingBox2 stepUpBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), expand, 2.8f);
        int standingAbleBlocks = 0;

        // Here the upper limit is compared as a double instead of being cast, so a maximum of 10.3
        // gives a limit of 11.3 and x still stops at 11.
        for (int x = (int) stepUpBox.getMinX() - 1; x <= stepUpBox.getMaxX() + 1.0; x++) {
            for (int y = (int) stepUpBox.getMinY() - 1; y <= stepUpBox.getMaxY() + 1.0; y++) {
                for (int z = (int) stepUpBox.getMinZ() - 1; z <= stepUpBox.getMaxZ() + 1.0; z++) {
                    Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if(MaterialTypes.isAir(block)) continue;
                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                        if(cube.intersects(playerBox)) continue;
                        if (!cube.intersects(stepUpBox))
                            continue;
                        if (!(cube.getMaxY() <= playerBox.getMinY())) {
                            continue;
                        }
                        if (!(cube.getMaxY() >= playerBox.getMinY() - 0.001)) {
                            continue;
                        }

                        standingAbleBlocks++;
                        // One qualifying shape settles its cell, so the inner loop stops; the
                        // count only tells whether any cell qualified.
                        break;
                    }
                }
            }
        }

        return standingAbleBlocks > 0;
    }

    /**
     * Returns nine blocks, one per corner offset, in table order; duplicates appear when several
     * offsets land in the same cell.
     */
    public static List<Block> getSurroundingBlocks(Location playerLocation) {
        List<Block> blocks = new ArrayList<>();
        playerLocation.getWorld();

        // A whole-number Y puts the feet exactly on a block top, so samples come from the layer
        // below: y=64.0 samples layer 63.
        if(playerLocation.getY() % 1 == 0) {
            Location clonedLocation = playerLocation.clone().add(0, -1, 0);

            for(Vector vector : cornerOffsets) {
                blocks.add(getRelativeBlock(clonedLocation, vector));
            }
        }else {
            Location yLoc = playerLocation.clone();
            Location yLocB = yLoc.clone().add(0, -1, 0);
            boolean onFence = false;
            // With the feet in the lower half of a block and air at the feet, one fence among the
            // nine samples a layer down moves every sample to that layer; y=64.3 over a fence
            // samples layer 63, otherwise layer 64.
            if(yLoc.getY() - yLoc.getBlockY() <= 0.5) {
                if (MaterialTypes.isAir(yLoc.getBlock().getType())) {
                    for (Vector vector : cornerOffsets) {
                        Block block = getRelativeBlock(yLocB, vector);
                        if (MaterialTypes.isFence(block.getType())) {
                            onFence = true;
                        }
                    }
                }
            }
            for(Vector vector : cornerOffsets) {
                if(onFence) {
                    blocks.add(getRelativeBlock(yLocB, vector));
                }else{
                    blocks.add(getRelativeBlock(yLoc, vector));
                }
            }
        }

        return blocks;
    }

    /** A player may be put back at the location: a player's box there touches no block. */
    public static boolean isSafeLocation(Location location) {
        return !PlayerEnvironment.collidesWithSolid(location);
    }

    /**
     * Rounds toward negative infinity, not toward zero, so -0.5 maps to -1 and negative
     * coordinates find the right cell.
     */
    public static int floor(double loc) {
        return NumberConversions.floor(loc);
    }

    /**
     * Adds the offset to each axis of the base and floors the sums to pick the cell; the base
     * location itself is not changed.
     */
    public static Block getRelativeBlock(Location base, Vector vector) {
        return base.getWorld().getBlockAt(
                floor(base.getX() + vector.getX()),
                floor(base.getY() + vector.getY()),
                floor(base.getZ() + vector.getZ())
        );
    }

    /**
     * True only when the feet block or the one below is liquid and all four diagonal points 0.45
     * out and half a block below the feet are liquid; the first dry point returns false.
     */
    public static boolean isFullyInLiquid(Location pLoc) {
        Block mainPartBlock = pLoc.getBlock();
        Block mainPartBlockBelow = mainPartBlock.getRelative(BlockFace.DOWN);

        if (!(mainPartBlock.isLiquid() || mainPartBlockBelow.isLiquid())) {
            return false;
        }

        if (!pLoc.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid()) {
            return false;
        }

        if (!pLoc.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid()) {
            return false;
        }

        if (!pLoc.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid()) {
            return false;
        }

        if (!pLoc.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid()) {
            return false;
        }

        return true;
    }
}
