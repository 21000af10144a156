/*
 * Static helpers that test a player location against nearby blocks: whether any block around or
 * below it is solid, whether a collision shape's top sits at foot level, which blocks lie under
 * the feet, and whether the feet are in liquid. The ground tests build two boxes from the location
 * and scan every block around the larger one. They keep only collision shapes whose top is level
 * with the smaller box's bottom, and some also check the block above. No mutable state is shared;
 * the only static field is a constant table of sample offsets.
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

public class PlayerGroundUtils {
    /**
     * Nine horizontal sample points: centre, four corners and four edge midpoints, each 0.45 from
     * centre on X and/or Z, all at the same height.
     */
    private static final Vector[] offsets = new Vector[] {
            new Vector(0, 0, 0),
            new Vector(0.45, 0, 0.45),
            new Vector(0.45, 0, -0.45),
            new Vector(-0.45, 0, 0.45),
            new Vector(-0.45, 0, -0.45),
            new Vector(0.45, 0, 0),
            new Vector(0, 0, 0.45),
            new Vector(-0.45, 0, 0),
            new Vector(0, 0, -0.45) };

    /**
     * Returns false only when the location's block, the block below, and every horizontal
     * neighbour of both (per BlockUtil.horizontalFaces) are air; any non-air block gives true.
     */
    public static boolean isNearEdge(Location location) {
        ExtBlock block = ExtBlock.fromLocation(location);
        ExtBlock down = block.getRelative(BlockFace.DOWN);

        // Checks the two centre blocks first so the neighbour loop runs only when both are air.
        if (!BlockMaterials.isAir(block.getType()) || !BlockMaterials.isAir(down.getType())) {
            return true;
        }

        for (BlockFace face : BlockUtil.horizontalFaces) { // Horizontal range

            if (!BlockMaterials.isAir(block.getRelative(face).getType())) {
                return true;
            }

            if (!BlockMaterials.isAir(down.getRelative(face).getType())) {
                return true;
            }
        }
        return false;
    }

    public static boolean collidesAtLocation(Location location) {
        World world = Objects.requireNonNull(location.getWorld());

        // The second box starts one block lower and is taller, so the scan below reaches shapes
        // under the feet.
        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3F, 1.5);
        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3F, 2.8F);

        // The int cast truncates toward zero, so the extra block on each side keeps the box
        // covered for negative coordinates too; e.g. minX 4.7 to maxX 5.3 scans x = 3..6, and minX
        // -4.3 starts at -5.
        for (int x = (int) boundingBox.getMinX() - 1; x <= (int) boundingBox.getMaxX() + 1; ++x) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= (int) boundingBox.getMaxY() + 1; ++y) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= (int) boundingBox.getMaxZ() + 1; ++z) {
                    Block block = BlockUtil.getBlockAt(world, x, y, z);

                    if (BlockMaterials.isAirBlock(block))
                        continue;

                    for (BoundingBox2 cube : BlockShapes.getShapes(block, ShapeType.COLLISION)) {
                        // Shapes already overlapping the player box are not ground; they are
                        // skipped.
                        if(cube.intersects(playerBox)) continue;

                        if(!cube.intersects(boundingBox)) continue;

                        // Keeps only shapes whose top lies within 0.001 below the player box
                        // bottom: with the bottom at 64.0, a top of 64.0 or 63.9995 passes, 63.998
                        // does not.
                        if(!(cube.getMaxY() <= playerBox.getMinY())
                                || !(cube.getMaxY() >= (playerBox.getMinY() - 0.001))) continue;

                        // Cube top is level with the player's feet; check the space above it
                        BoundingBox2[] upBox = BlockShapes.getShapes(block.getRelative(BlockFace.UP), ShapeType.COLLISION);
                        // Any of these conditions returns true: no shapes above, overlap with the
                        // player box, a single upper shape with a smaller X or Z centre, a gap of
                        // at least 1.5 to it, or more than one upper shape. A single upper shape
                        // with an equal or larger X and Z, no overlap and a gap under 1.5 falls
                        // through, and the scan goes on.
                        if(upBox.length == 0) return true;
                        if(playerBox.intersectsAny(upBox)) return true;
                        if(upBox.length == 1) {
                            if(upBox[0].getZ() < cube.getZ()) return true;
                            if(upBox[0].getX() < cube.getX()) return true;
                        }
                        if(upBox.length == 1 && (upBox[0].getMinY() - cube.getMaxY()) >= 1.5) return true;
                        if(upBox.length > 1) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test as collidesAtLocation, except the ground shapes are fetched with the player's
     * data; the shapes of the block above are still fetched without it.
     */
    public static boolean canStandAt(Location location, PlayerData data) {
        World world = Objects.requireNonNull(location.getWorld());

        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), 0.3F, 1.5);
        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), 0.3F, 2.8F);

        for (int x = (int) boundingBox.getMinX() - 1; x <= (int) boundingBox.getMaxX() + 1; ++x) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= (int) boundingBox.getMaxY() + 1; ++y) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= (int) boundingBox.getMaxZ() + 1; ++z) {
                    Block block = BlockUtil.getBlockAt(world, x, y, z);

                    if (BlockMaterials.isAirBlock(block))
                        continue;

                    for (BoundingBox2 cube : BlockShapes.getShapes(block, ShapeType.COLLISION, data)) {
                        if(cube.intersects(playerBox)) continue;

                        if(!cube.intersects(boundingBox)) continue;

                        if(!(cube.getMaxY() <= playerBox.getMinY())
                                || !(cube.getMaxY() >= (playerBox.getMinY() - 0.001))) continue;

                        // Cube top is level with the player's feet; check the space above it
                        BoundingBox2[] upBox = BlockShapes.getShapes(block.getRelative(BlockFace.UP), ShapeType.COLLISION);
                        if(upBox.length == 0) return true;
                        if(playerBox.intersectsAny(upBox)) return true;
                        if(upBox.length == 1) {
                            if(upBox[0].getZ() < cube.getZ()) return true;
                            if(upBox[0].getX() < cube.getX()) return true;
                        }
                        if(upBox.length == 1 && (upBox[0].getMinY() - cube.getMaxY()) >= 1.5) return true;
                        if(upBox.length > 1) return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Every location goes through the full box test, air over a non-air block included.
     */
    public static boolean canStandWithWidth(Location location, double boxWidth) {
        // The double argument selects the width-taking canStandAt overload below, not the
        // PlayerData one.
        return canStandAt(location, boxWidth);
    }

    /**
     * Uses the given width in place of 0.3. It only counts foot-level shape tops and never
     * inspects the block above them.
     */
    public static boolean canStandAt(Location location, double boxWidth) {
        World world = Objects.requireNonNull(location.getWorld());

        BoundingBox2 playerBox = new BoundingBox2(location.toVector(), boxWidth, 1.5D);
        BoundingBox2 boundingBox = new BoundingBox2(location.toVector().add(new Vector(0, -1, 0)), boxWidth, 2.8F);

        int standingAbleBlocks = 0;
        // Upper limits compare against the unrounded maxima plus one; for maxX 5.3 the loop still
        // ends at x = 6.
        for (int x = (int) boundingBox.getMinX() - 1; x <= boundingBox.getMaxX() + 1.0; ++x) {
            for (int y = (int) boundingBox.getMinY() - 1; y <= boundingBox.getMaxY() + 1.0; ++y) {
                for (int z = (int) boundingBox.getMinZ() - 1; z <= boundingBox.getMaxZ() + 1.0; ++z) {
                    Block block = BlockUtil.getBlockAt(world, x, y, z);

                    if (BlockMaterials.isAirBlock(block))
                        continue;

                    for (BoundingBox2 cube : BlockShapes.getShapes(block, ShapeType.COLLISION)) {
                        if(cube.intersects(playerBox)) continue;

                        if(!cube.intersects(boundingBox)) continue;

                        if(!(cube.getMaxY() <= playerBox.getMinY())) continue;
                        if(!(cube.getMaxY() >= (playerBox.getMinY() - 0.001))) continue;

                        // Count one standable cube per block
                        standingAbleBlocks++;
                        // Leaves the shape loop after the first match so each block adds at most
                        // one to the count; the result only asks whether the count is above zero.
                        break;
                    }
                }
            }
        }
        return standingAbleBlocks > 0;
    }

    /**
     * Always returns nine blocks, one per offset, in offset order; neighbouring offsets can land
     * in the same block, e.g. x 10.5 ± 0.45 both floor to 10, so entries may repeat.
     */
    public static List<Block> getSupportBlocks(Location playerLocation) {

        List<Block> blocks = new ArrayList<>();
        double y = playerLocation.getY();
        playerLocation.getWorld();

        // A whole-number Y counts as standing on a block boundary, so the blocks one level down
        // are sampled; Y 64.0 samples at 63.
        if (y % 1 == 0) { //ON GROUND
            Location location = playerLocation.clone().add(0, -1, 0);
            for (Vector vector : offsets) {
                blocks.add(getRelativeBlock(location, vector));
            }
        } else { //JUMP
            final Location location = playerLocation.clone();
            final Location location2 = location.clone().add(0, -1, 0);

            boolean onHigherBlock = false;

            // Runs only with a fractional part of 0.5 or less over an air block; e.g. Y 64.3 whose
            // centre block is air checks the layer at 63 for fences.
            if ((location.getY() - location.getBlockY() <= 0.5) && BlockMaterials.isAir(location.getBlock().getType())) { // FULL BLOCK JUMP
                for (Vector offset : offsets) {
                    Block block = getRelativeBlock(location2, offset);
                    if (BlockMaterials.isFence(block.getType())) {
                        onHigherBlock = true;
                    }
                }
            }
            
            for (Vector offset : offsets) {
                // If any sample point below hit a fence, the whole list comes from the lower
                // layer; otherwise from the player's own layer, so Y 64.7 samples at 64.
                if (onHigherBlock) {
                    Block block = getRelativeBlock(location2, offset);
                    blocks.add(block);
                } else {
                    Block block = getRelativeBlock(location, offset);
                    blocks.add(block);
                }
            }
        }

        return blocks;
    }

    public static int floorToInt(double loc) {
        // Floors toward negative infinity, unlike an int cast: -0.5 gives -1, not 0.
        return NumberConversions.floor(loc);
    }

    /**
     * Adds the offset to the base coordinates and floors each sum; base X 10.5 with offset 0.45
     * gives 10.95, so block X 10.
     */
    public static Block getRelativeBlock(Location base, Vector vector) {
        return base.getWorld().getBlockAt(
                floorToInt(base.getX() + vector.getX()),
                floorToInt(base.getY() + vector.getY()),
                floorToInt(base.getZ() + vector.getZ()));
    }


    /**
     * True only when the block at or below the location is liquid and all four corner points, 0.45
     * out on X and Z and 0.5 below, are liquid too.
     */
    public static boolean isSubmergedInLiquid(Location pLoc) {
        Block block = pLoc.getBlock();
        Block down = block.getRelative(BlockFace.DOWN);
        if (block.isLiquid() || down.isLiquid()) {
            if (pLoc.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid()) {
                if (pLoc.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid()) {
                    if (pLoc.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid()) {
                        return pLoc.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid();
                    }
                }
            }
        }
        return false;
    }

}
