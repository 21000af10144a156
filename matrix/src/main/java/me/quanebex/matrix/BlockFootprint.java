/*
 * Finds the blocks under or around a position by sampling nine points in a horizontal square (the
 * centre, four corners and four edge midpoints) and flooring each into block coordinates.
 * getFootBlocks and getBlocksAround choose which layer to sample: the one below for a whole Y, and
 * for a fractional Y either the layer below or the position's own layer. touchesSolid and
 * hasSolidAround scan those samples for any block that is neither AIR nor liquid, while isInLiquid
 * does its own corner test.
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

public class BlockFootprint {
    /**
     * Offsets of the nine sample points, 0.45 from the centre, spanning a square 0.9 wide; filled
     * once by the static block below.
     */
    private static Vector[] footOffsets = new Vector[9];
    private static double edgeOffset = 0.45D;

    static {
        footOffsets[0] = new Vector(0, 0, 0);
        footOffsets[1] = new Vector(edgeOffset, 0D, edgeOffset);
        footOffsets[2] = new Vector(edgeOffset, 0D, -edgeOffset);
        footOffsets[3] = new Vector(-edgeOffset, 0D, edgeOffset);
        footOffsets[4] = new Vector(-edgeOffset, 0D, -edgeOffset);
        footOffsets[5] = new Vector(edgeOffset, 0D, 0D);
        footOffsets[6] = new Vector(0D, 0D, edgeOffset);
        footOffsets[7] = new Vector(-edgeOffset, 0D, 0D);
        footOffsets[8] = new Vector(0D, 0D, -edgeOffset);
    }
    /**
     * Always returns nine entries, one per offset, and offsets that floor into the same block add
     * that block more than once.
     */
    public static List<Block> getFootBlocks(Location location){
        List<Block> blocks = new ArrayList<Block>();
        if(location.getY() % 1 == 0) // Currently at the top of a block
        {
            // A whole Y such as 64.0 samples layer 63.
            Location clone = location.clone().add(0,-1,0);
            for (Vector footOffset : footOffsets) {

                blocks.add(getBlockAtOffset(clone,footOffset));

            }
        }else{
            // Maybe half-slab or soul-sand
            Location centerBelow = location.clone().add(0,-1,0);

            boolean centerBelowSolid = false;

            // Only a fractional part of 0.5 or less, with AIR at the position's own block, lets
            // the layer below be used. At Y 64.5 with AIR at block 64, layer 63 is returned if any
            // of its nine points is counted solid by MaterialUtil.isSolid, otherwise layer 64; at
            // Y 64.7 layer 64 is always used.
            if(location.getY() - location.getBlockY() <= 0.5) {
                // We are probably above a half-slab!
                if (location.getBlock().getType() == Material.AIR) {
                    // Not being above soul-sand
                    for (Vector footOffset : footOffsets) {
                        if(MaterialUtil.isSolid(getBlockAtOffset(centerBelow,footOffset).getType())){
                            centerBelowSolid = true;
                        }
                    }
                }
            }

            for (Vector footOffset : footOffsets) {
                if(centerBelowSolid){
                    blocks.add(getBlockAtOffset(centerBelow, footOffset));
                }else{
                    blocks.add(getBlockAtOffset(location, footOffset));
                }
            }

        }
        return blocks;
    }

    /**
     * True as soon as one sample from getBlocksAround is anything other than AIR or a liquid; that
     * material need not pass MaterialUtil.isSolid.
     */
    public static boolean hasSolidAround(Location location, double offset){
        for (Block block : getBlocksAround(location, offset)) {
            if(block.getType() == Material.AIR){
                continue;
            }
            if(block.isLiquid()){
                continue;
            }
            return true;
        }
        return false;
    }
    /**
     * Rounds toward negative infinity, so -0.2 gives -1 where a cast would give 0.
     */
    public static int floor(double num) {
        return NumberConversions.floor(num);
    }
    /**
     * Each axis is offset and then floored on its own: X 10.6 with offset 0.45 gives 11.05, which
     * is block 11.
     */
    public static Block getBlockAtOffset(Location location, Vector offset){
        return location.getWorld().getBlockAt(
                floor(location.getX() + offset.getX()),
                floor(location.getY() + offset.getY()),
                floor(location.getZ() + offset.getZ())
        );
    }
    /**
     * Same scan as hasSolidAround, but over getFootBlocks with its fixed 0.45 offsets.
     */
    public static boolean touchesSolid(Location location){
            for (Block block : getFootBlocks(location)) {
                if(block.getType() == Material.AIR){
                    continue;
                }
                if(block.isLiquid()){
                    continue;
                }
                return true;
            }
            return false;
    }
    /**
     * Same layer choice as getFootBlocks, with the caller's offset in place of 0.45; this local
     * array hides the static field. An offset of 0 puts all nine samples in one block.
     */
    public static List<Block> getBlocksAround(Location location,double offset){
        Vector[] footOffsets = new Vector[9];
        footOffsets[0] = new Vector(0, 0, 0);
        footOffsets[1] = new Vector(offset, 0D, offset);
        footOffsets[2] = new Vector(offset, 0D, -offset);
        footOffsets[3] = new Vector(-offset, 0D, offset);
        footOffsets[4] = new Vector(-offset, 0D, -offset);
        footOffsets[5] = new Vector(offset, 0D, 0D);
        footOffsets[6] = new Vector(0D, 0D, offset);
        footOffsets[7] = new Vector(-offset, 0D, 0D);
        footOffsets[8] = new Vector(0D, 0D, -offset);

        List<Block> blocks = new ArrayList<Block>();
        if(location.getY() % 1 == 0) // Currently at the top of a block
        {
            Location clone = location.clone().add(0,-1,0);
            for (Vector footOffset : footOffsets) {

                blocks.add(getBlockAtOffset(clone,footOffset));

            }
        }else{
            // Maybe half-slab or soul-sand
            Location centerBelow = location.clone().add(0,-1,0);

            boolean centerBelowSolid = false;

            if(location.getY() - location.getBlockY() <= 0.5) {
                // We are probably above a half-slab!
                if (location.getBlock().getType() == Material.AIR) {
                    // Not being above soul-sand
                    for (Vector footOffset : footOffsets) {
                        if(MaterialUtil.isSolid(getBlockAtOffset(centerBelow,footOffset).getType())){
                            centerBelowSolid = true;
                        }
                    }
                }
            }

            for (Vector footOffset : footOffsets) {
                if(centerBelowSolid){
                    blocks.add(getBlockAtOffset(centerBelow, footOffset));
                }else{
                    blocks.add(getBlockAtOffset(location, footOffset));
                }
            }

        }
        return blocks;
    }

    /**
     * The four corner probes sit 0.5 below the position, so at Y 64.2 they test layer 63 and at Y
     * 64.6 layer 64. Near a liquid's edge the result is false if any corner lands in a non-liquid
     * block.
     */
    public static boolean isInLiquid(Location location){

        Block checkBlock = location.getBlock();
        Block checkWater = checkBlock.getRelative(BlockFace.DOWN);

        // The block or the one below must be liquid, and all four lower corners as well
        return (checkBlock.isLiquid() || checkWater.isLiquid())
                && location.clone().add(0.45, -0.5, 0.45).getBlock().isLiquid()
                && location.clone().add(0.45, -0.5, -0.45).getBlock().isLiquid()
                && location.clone().add(-0.45, -0.5, 0.45).getBlock().isLiquid()
                && location.clone().add(-0.45, -0.5, -0.45).getBlock().isLiquid();

    }
}
