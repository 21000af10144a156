/*
 * Answers questions about the ground and surroundings of a player position in a Bukkit world:
 * whether solid blocks are nearby, whether something supports the feet, which blocks lie
 * underfoot, and whether the body is in liquid. The collision methods build two boxes from the
 * location: one for the body, and a taller one that starts a block lower so it also covers the
 * ground. They then scan every block cell around the taller box and test each block's collision
 * boxes against both. The foot-block methods sample nine points in a square through OFFSETS and
 * getBlockAtOffset. Every method is static and reads only the world, so no state is shared.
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

public class LocationChecker {

    /**
     * Returns true as soon as the block at the location, the block below it, or any neighbour in
     * BlockUtil.FACES of either one is not air. It returns false only when every one of these
     * blocks is air.
     */
    public static boolean isNearEdge(Location location) {
        BlockLocation block = BlockLocation.of(location);
        BlockLocation down = block.offset(BlockFace.DOWN);
        if (!MaterialTypes.isAir(block.getType()) || !MaterialTypes.isAir(down.getType())) {
            return true;
        }
        for (BlockFace face : BlockUtil.FACES) {
            if (!MaterialTypes.isAir(block.offset(face).getType())) return true;
            if (!MaterialTypes.isAir(down.offset(face).getType())) return true;
        }
        return false;
    }
    public static boolean isCollidingWithBlock(Location location) {

        final World world = location.getWorld();
        Objects.requireNonNull(world);

        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3f, 1.5d);

        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3f, 2.8f);

        // The cell range is widened by one on each side because the (int) cast truncates toward
        // zero. For example, a minX of -0.3 casts to 0, and the margin brings the range back down
        // to -1.
        for (int x = (int) boundingBox.getMinX() - 1; x <= (int) boundingBox.getMaxX() + 1; x++) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= (int) boundingBox.getMaxY() + 1; y++) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= (int) boundingBox.getMaxZ() + 1; z++) {
                    final Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if (MaterialTypes.isAir(block)) continue;

                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                        // Cubes that already overlap the body are skipped. Only cubes that touch
                        // the lower, taller box without touching the body can count as ground.
                        if (cube.intersects(playerBox)) continue;
                        if (!cube.intersects(boundingBox)) continue;

                        // The cube's top must sit at the body's bottom or at most 0.001 below it.
                        // With the bottom at 64.0, a top of 64.0 or 63.9995 qualifies, but 63.99
                        // does not.
                        if (cube.getMaxY() <= playerBox.getMinY() && cube.getMaxY() >= playerBox.getMinY() - 1e-3) {

                            // The supporting cube is accepted based on the block above it. It
                            // counts if that block has no boxes, has a box overlapping the body,
                            // has one box narrower in x or z than the cube, has one box starting
                            // at least 1.5 above the cube top, or has several boxes. Otherwise the
                            // scan goes on.
                            BoundingBox2[] upBox = BlockBoxes.getBlockBoxes(block.getRelative(BlockFace.UP), BoxType.COLLISION);

                            if (upBox.length == 0) return true;

                            if (playerBox.intersectsAny(upBox)) return true;
                            if (upBox.length == 1) {
                                if (upBox[0].getSizeX() < cube.getSizeX()) return true;
                                if (upBox[0].getSizeZ() < cube.getSizeZ()) return true;
                            }
                            if (upBox.length == 1) {
                                if (upBox[0].getMinY() - cube.getMaxY() >= 1.5) return true;
                            }
                            if (upBox.length > 1) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like isCollidingWithBlock, but the supporting cubes come from getBlockBoxesForPlayer
     * with the given data. The block above is still read through getBlockBoxes.
     */
    public static boolean isCollidingWithBlockData(Location location, PlayerData data) {

        final World world = location.getWorld();
        Objects.requireNonNull(world);

        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3f, 1.5d);

        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3f, 2.8f);

        for (int x = (int) boundingBox.getMinX() - 1; x <= (int) boundingBox.getMaxX() + 1; x++) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= (int) boundingBox.getMaxY() + 1; y++) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= (int) boundingBox.getMaxZ() + 1; z++) {
                    final Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if (MaterialTypes.isAir(block)) continue;

                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxesForPlayer(block, BoxType.COLLISION, data)) {
                        if (cube.intersects(playerBox)) continue;
                        if (!cube.intersects(boundingBox)) continue;

                        if (cube.getMaxY() <= playerBox.getMinY() && cube.getMaxY() >= playerBox.getMinY() - 1e-3) {

                            BoundingBox2[] upBox = BlockBoxes.getBlockBoxes(block.getRelative(BlockFace.UP), BoxType.COLLISION);

                            if (upBox.length == 0) return true;

                            if (playerBox.intersectsAny(upBox)) return true;
                            if (upBox.length == 1) {
                                if (upBox[0].getSizeX() < cube.getSizeX()) return true;
                                if (upBox[0].getSizeZ() < cube.getSizeZ()) return true;
                            }
                            if (upBox.length == 1) {
                                if (upBox[0].getMinY() - cube.getMaxY() >= 1.5) return true;
                            }
                            if (upBox.length > 1) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean canStandAt(Location location, double boxWidth) {
        // Air over a non-air block goes through the box test, as does every other material.
        return hasSupportBlock(location, boxWidth);
    }

    /**
     * Uses the same support test as the collision methods but skips the check of the block above,
     * and takes the box width from the caller. The inner break stops after the first qualifying
     * cube in a cell, and only a nonzero count matters.
     */
    public static boolean hasSupportBlock(Location location, double boxWidth) {

        final World world = location.getWorld();
        Objects.requireNonNull(world);

        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), boxWidth, 1.5d);

        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), boxWidth, 2.8f);

        int standingAbleBlocks = 0;

        // Here the upper bound is compared as a double rather than cast. A maxX of 10.3 therefore
        // lets x run to 11.
        for (int x = (int) boundingBox.getMinX() - 1; x <= boundingBox.getMaxX() + 1; x++) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= boundingBox.getMaxY() + 1; y++) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= boundingBox.getMaxZ() + 1; z++) {
                    final Block block = PlayerEnvironment.getBlockAt(world, x, y, z);
                    if (MaterialTypes.isAir(block)) continue;

                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                        if (cube.intersects(playerBox)) continue;
                        if (!cube.intersects(boundingBox)) continue;
                        if (cube.getMaxY() <= playerBox.getMinY() && cube.getMaxY() >= playerBox.getMinY() - 1e-3) {
                            standingAbleBlocks++;
                            break;
                        }
                    }
                }
            }
        }
        return standingAbleBlocks > 0;
    }
  
    /**
     * Returns nine blocks, one under each offset in OFFSETS, in the same order as the array.
     */
    public static List<Block> getStandingBlocks(Location playerLocation) {
        List<Block> blocks = new ArrayList<>();

        double tempDiff = playerLocation.getY() % 1;
        playerLocation.getWorld();



        // When Y is a whole number the feet rest exactly on a block boundary, so the samples are
        // taken one block lower. For example, y 64.0 samples the blocks at y 63.
        if (tempDiff == 0) {
            Location location = playerLocation.clone().add(0, -1, 0);
            for (Vector offset : OFFSETS) blocks.add(getBlockAtOffset(location, offset));
            return blocks;
        } else {
            Location location = playerLocation.clone();
            Location location2 = location.clone().add(0, -1, 0);
            boolean onHigherBlock = false;

            // Gives the height above the floor of the current block, for example 0.4 for y 64.4.
            double dist = location.getY() - location.getBlockY();

            // Applies when the feet are in the lower half of an air block and any sample below is
            // a fence. In that case all nine samples switch to the block below instead of the feet
            // level.
            if (dist <= 0.5 && MaterialTypes.isAir(location.getBlock().getType())) {
                for (Vector offset : OFFSETS) {
                    Block block = getBlockAtOffset(location2, offset);
                    if (MaterialTypes.isFence(block.getType())) {
                        onHigherBlock = true;
                    }
                }
            }

            for (Vector offset : OFFSETS) {
                if (onHigherBlock) blocks.add(getBlockAtOffset(location2, offset));
                else
                    blocks.add(getBlockAtOffset(location, offset));
            }
            return blocks;
        }
    }
    /**
     * Holds the centre, the four corners and the four edge midpoints of a square 0.45 out in x and
     * z, leaving y unchanged.
     */
    private static final Vector[] OFFSETS = {
        new Vector(0, 0, 0),
        new Vector(0.45, 0, 0.45),
        new Vector(0.45, 0, -0.45),
        new Vector(-0.45, 0, 0.45),
        new Vector(-0.45, 0, -0.45),
        new Vector(0.45, 0, 0),
        new Vector(0, 0, 0.45),
        new Vector(-0.45, 0, 0),
        new Vector(0, 0, -0.45)
    };


    public static int floorToInt(double loc) {
        return NumberConversions.floor(loc);
    }

    /**
     * Floors each summed coordinate so that negative positions map to the correct block. For
     * example, -0.2 becomes -1, whereas an int cast would give 0.
     */
    public static Block getBlockAtOffset(Location base, Vector vector) {
        org.bukkit.World world = base.getWorld();
        return world.getBlockAt(
                floorToInt(base.getX() + vector.getX()),
                floorToInt(base.getY() + vector.getY()),
                floorToInt(base.getZ() + vector.getZ())
        );
    }

    /**
     * First requires the block at the feet or the block below it to be liquid. Then all four
     * corners, 0.45 out and half a block down, must be liquid; any dry corner returns false.
     */
    public static boolean isInLiquid(Location pLoc) {
        Block block = pLoc.getBlock();
        Block down = block.getRelative(BlockFace.DOWN);

        if (!(block.isLiquid() || down.isLiquid())) return false;

        if (!pLoc.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid()) return false;
        if (!pLoc.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid()) return false;
        if (!pLoc.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid()) return false;
        return pLoc.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid();
    }
}
