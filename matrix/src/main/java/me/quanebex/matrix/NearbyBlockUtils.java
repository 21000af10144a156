/*
 * Samples blocks under or beside a position at a centre point plus eight points on a square around
 * it, for liquid, solid-ground and boat checks. getAdjacentBlocks uses a fixed 0.45 spread and
 * getBlocksWithin a caller-given radius, and both pick one Y level by the same rule. A
 * whole-number Y takes the layer below. Otherwise the current layer is used, unless it is the
 * lower half of an air block with a solid sample beneath, in which case the layer below is used.
 * The has* methods scan those lists, while isOnLiquid and hasBoatNearby query the world directly.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class NearbyBlockUtils {

    /**
     * Half-width of the sampling square. From x=10.5 the samples at 10.05 and 10.95 both floor to
     * block 10, but from x=10.7 the +0.45 sample at 11.15 reaches block 11.
     */
    private static double EDGE_OFFSET = 0.45;
    /**
     * Centre, four corners, then four edge midpoints. Samples that floor to the same block are not
     * merged, so a block can appear several times in a result list.
     */
    private static Vector[] NEIGHBOR_OFFSETS = new Vector[]{
            new Vector(0, 0, 0),
            new Vector(EDGE_OFFSET, 0, EDGE_OFFSET),
            new Vector(EDGE_OFFSET, 0, -EDGE_OFFSET),
            new Vector(-EDGE_OFFSET, 0, EDGE_OFFSET),
            new Vector(-EDGE_OFFSET, 0, -EDGE_OFFSET),
            new Vector(EDGE_OFFSET, 0, 0),
            new Vector(0, 0, EDGE_OFFSET),
            new Vector(-EDGE_OFFSET, 0, 0),
            new Vector(0, 0, -EDGE_OFFSET)
    };

    /**
     * Returns true at the first liquid block among the radius-scaled samples, and false only after
     * all nine have been checked.
     */
    public static boolean hasLiquidWithin(Location location, double radius) {
        for (Block block : getBlocksWithin(location, radius)) {
            if (block.isLiquid()) return true;
        }
        return false;
    }

    public static boolean hasLiquidAround(Location location) {
        for (Block b : getAdjacentBlocks(location)) {
            if (b.isLiquid()) return true;
        }
        return false;
    }

    public static List<Block> getAdjacentBlocks(Location location) {
        List<Block> blockList = new ArrayList<>();

        // A whole-number Y such as 64.0 sits on a block boundary, so the layer at 63 is sampled
        // instead of the layer the position is in.
        if (location.getY() % 1 == 0) {
            Location l = location.clone().add(0, -1, 0);
            for (Vector neighborOffset : NEIGHBOR_OFFSETS) {
                blockList.add(getBlockAtOffset(l, neighborOffset));
            }

            return blockList;
        }
        Location line = location.clone();
        Location feet = line.clone().add(0, -1, 0);
        boolean needsMoreColliders = false;
        
        // Lower-half test on the fractional part: Y 64.3 gives 0.3 and enters this branch, while Y
        // 64.7 skips it and samples layer 64.
        if (line.getY() - line.getBlockY() <= .5) {
            // Solid ground below only matters when the block at the position itself is air.
            // MaterialUtil.isSolid decides what counts as solid.
            if(line.getBlock().getType() == org.bukkit.Material.AIR){
            	boolean foundSolidBlock = false;
            	Block blockBelow;
	            // The loop does not stop early, and one solid sample out of nine is enough to
	            // switch to the layer below.
	            for (Vector neighborOffset : NEIGHBOR_OFFSETS) {
                    blockBelow = getBlockAtOffset(feet, neighborOffset);
                    if (MaterialUtil.isSolid(blockBelow.getType())) 
                    	foundSolidBlock = true;
                }
	            if(foundSolidBlock)
	            	needsMoreColliders = true;
            }
        }
        // Either the level below or the current level is collected, never both
        for (Vector neighborOffset : NEIGHBOR_OFFSETS) {
            if(needsMoreColliders)
            	blockList.add(getBlockAtOffset(feet, neighborOffset));
            else
            	blockList.add(getBlockAtOffset(line, neighborOffset));
        }
        return blockList;
    }

    /**
     * Requires the block directly below to be liquid, then the four corner samples one layer down.
     * The edge midpoints are not checked, so all five tested points must be liquid.
     */
    public static boolean isOnLiquid(Location location) {
        Block base = location.getBlock();
        Block below = base.getRelative(BlockFace.DOWN);

        if (!below.isLiquid()) return false;


        // Check the four corners
        return location.clone().add(EDGE_OFFSET, -1, EDGE_OFFSET).getBlock().isLiquid()
                && location.clone().add(EDGE_OFFSET, -1, -EDGE_OFFSET).getBlock().isLiquid()
                && location.clone().add(-EDGE_OFFSET, -1, EDGE_OFFSET).getBlock().isLiquid()
                && location.clone().add(-EDGE_OFFSET, -1, -EDGE_OFFSET).getBlock().isLiquid();
    }

    public static boolean hasBoatNearby(Location location) {
        if (location.getWorld() == null) return false;
        // The box reaches 1.5 blocks along X and Z and 2 along Y from the location. A null world
        // returns false at the line above instead of failing here.
        for (Entity entity : location.getWorld().getNearbyEntities(location, 1.5, 2, 1.5)) {
            if (entity instanceof Boat) return true;
        }

        return false;
    }

    /**
     * Adds the offset to the exact coordinates before flooring, so a fractional offset can land in
     * a neighbouring block. The location must have a world.
     */
    public static Block getBlockAtOffset(Location location, Vector offset) {
        return location.getWorld().getBlockAt(
                toBlockCoordinate(location.getX() + offset.getX()),
                toBlockCoordinate(location.getY() + offset.getY()),
                toBlockCoordinate(location.getZ() + offset.getZ())
        );
    }

    /**
     * Floors rather than truncates, so -0.5 maps to block -1, not 0.
     */
    public static int toBlockCoordinate(double x) {
        return NumberConversions.floor(x);
    }

    /**
     * Get a list of blocks around a location within a certain radius
     *
     * @param location location to search around
     * @param radius   larger the radius = larger the area looked at
     * @return mutable list of Blocks
     */
    public static List<Block> getBlocksWithin(Location location, double radius) {
        // Same nine-point pattern as NEIGHBOR_OFFSETS, scaled by radius. With radius 2 the points
        // lie 2 blocks out, so blocks 1 block out are not sampled.
        Vector[] neighborOffsets = new Vector[]{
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

        List<Block> blockList = new ArrayList<>();

        if (location.getY() % 1 == 0) {
            Location l = location.clone().add(0, -1, 0);
            for (Vector neighborOffset : neighborOffsets) {
                blockList.add(getBlockAtOffset(l, neighborOffset));
            }

            return blockList;
        }
        Location line = location.clone();
        Location feet = line.clone().add(0, -1, 0);
        boolean needsMoreColliders = false;
        // Same level rule as getAdjacentBlocks, but the solid test uses these radius-scaled
        // points.
        if (line.getY() - line.getBlockY() <= .5) {
            if(line.getBlock().getType() == org.bukkit.Material.AIR){
	            for(Vector neighborOffset : neighborOffsets) {
	            	if(MaterialUtil.isSolid(getBlockAtOffset(feet, neighborOffset).getType())) {
	            		needsMoreColliders = true;
	            	}
	            }
            }
        }
        // Either the level below or the current level is collected, never both
        for (Vector neighborOffset : neighborOffsets) {
            if(needsMoreColliders)
            	blockList.add(getBlockAtOffset(feet, neighborOffset));
            else
            	blockList.add(getBlockAtOffset(line, neighborOffset));
        }
        return blockList;
    }
}
