/*
 * Finds the blocks under a position by sampling nine points: the centre, four corners and four
 * edge midpoints of a square footprint. Those samples are turned into checks for solid ground and
 * liquid, alongside a nearby-boat check. getSupportBlocks and getBlocksBelow share one sampling
 * algorithm and differ in footprint width and in which flag value selects the full scan;
 * touchesLiquid and hasLiquidBelow walk their lists. Every sample goes through getBlockAtOffset,
 * which floors each coordinate. Most methods read a value from Flags first, and it picks between a
 * full scan and a path that stops early.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import matrix.Flags;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class LocationBlocks {
    /**
     * The nine sample points, built in the static block with a half-width of 0.45; getBlocksBelow
     * walks them.
     */
    private static Vector[] offsets;
    private static double edgeOffset;
    
    /**
     * Same sampling as getBlocksBelow, but with a caller-chosen half-width, and here a zero flag
     * selects the short path. With a nonzero flag and y = 64.0, all nine points are read on layer
     * 63. With y = 64.3 over air at 64 and any solid sample at 63, the nine come from layer 63.
     * With y = 64.7 they come from layer 64. With a zero flag, the whole-number case yields only
     * the centre block and the other case yields an empty list.
     */
    public static List<Block> getSupportBlocks(final Location loc, final double edgeOffset) {
        final int flag = Flags.getFlags();
        final Vector[] offsets = { new Vector(0, 0, 0), new Vector(edgeOffset, 0.0, edgeOffset), new Vector(edgeOffset, 0.0, -edgeOffset), new Vector(-edgeOffset, 0.0, edgeOffset), new Vector(-edgeOffset, 0.0, -edgeOffset), new Vector(edgeOffset, 0.0, 0.0), new Vector(0.0, 0.0, edgeOffset), new Vector(-edgeOffset, 0.0, 0.0), new Vector(0.0, 0.0, -edgeOffset) };
        final List<Block> blocks = new ArrayList<Block>();
        int hasMoreBlocks;
        final double y = loc.getY();
        loc.getWorld();
        // A whole-number y puts the position exactly on a block top, so the layer one below is
        // sampled.
        if (y % 1.0 == 0.0) {
            final Location blockLoc = loc.clone().add(0.0, -1.0, 0.0);
            final Vector[] array;
            final int length = (array = offsets).length;
            int i = 0;
            while (i < length) {
                final Vector offset = array[i];
                blocks.add(getBlockAtOffset(blockLoc, offset));
                ++i;
                if (flag == 0) {
                    break;
                }
            }
            return blocks;
        }
        hasMoreBlocks = 0;
        final Location interpLoc = loc.clone();
        final Location blockLoc = interpLoc.clone().add(0.0, -1.0, 0.0);
        // Fraction of the way up the current block, in [0, 1) because getBlockY floors: for y =
        // -0.3 it is -0.3 - (-1) = 0.7.
        final double yDiff = interpLoc.getY() - interpLoc.getBlockY();
        // In the lower half of an air block, use the layer below if any of it is solid
        if (flag == 0 || yDiff <= 0.5) {
            if (interpLoc.getBlock().getType() == Material.AIR) {
                final Vector[] array2;
                final int length2 = (array2 = offsets).length;
                int j = 0;
                while (j < length2) {
                    final Vector offset2 = array2[j];
                    final Block block = getBlockAtOffset(blockLoc, offset2);
                    if (flag == 0) {
                        break;
                    }
                    final boolean isSolid = MaterialUtil.isSolid(block.getType());
                    if (isSolid) {
                        hasMoreBlocks = 1;
                    }
                    ++j;
                }
            }
        }
        final Vector[] array3;
        final int length3 = (array3 = offsets).length;
        int k = 0;
        while (k < length3) {
            final Vector offset3 = array3[k];
            if (flag != 0) {
                // Samples come from the layer below only when the scan found a solid block there;
                // otherwise they come from the position's own layer.
                if (hasMoreBlocks != 0) {
                    blocks.add(getBlockAtOffset(blockLoc, offset3));
                } else {
                    blocks.add(getBlockAtOffset(interpLoc, offset3));
                }
            }
            ++k;
            if (flag == 0) {
                break;
            }
        }
        return blocks;
    }
    
    /**
     * Searches a box reaching 1.5 blocks sideways and 2 blocks up and down from loc. With a zero
     * mask, a missing world gives false and any boat gives true. With a nonzero mask, the answer
     * is whether the first entity returned is a boat.
     */
    public static boolean hasBoatNearby(final Location loc) {
        final int flag = Flags.getMask();
        World world = loc.getWorld();
        if (flag == 0) {
            if (world == null) {
                return false;
            }
            world = loc.getWorld();
        }
        for (final Entity entity : world.getNearbyEntities(loc, 1.5, 2.0, 1.5)) {
            final boolean b = entity instanceof Boat;
            if (flag != 0) {
                return b;
            }
            if (b) {
                return true;
            }
        }
        return false;
    }
    
    // True when one of the blocks below is neither air nor liquid
    public static boolean hasLiquidBelow(final Location loc) {
        // A zero flag lets the first block's liquid state decide alone. An empty list from
        // getBlocksBelow gives false.
        final int flag = Flags.getFlags();
        for (final Block block : getBlocksBelow(loc)) {
            if (flag == 0) {
                return block.isLiquid();
            }
            if (block.getType() != Material.AIR && !block.isLiquid()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With a zero flag, only the block under the position's own block is checked. Otherwise that
     * block and the four corner points at ±0.45 one block down must all be liquid, and the first
     * dry one returns false. For y = 64.2, every check reads layer 63.
     */
    public static boolean isOnLiquid(final Location loc) {
        loc.getY();
        final int flag = Flags.getFlags();
        final Block block = loc.getBlock().getRelative(BlockFace.DOWN);
        boolean liquid = block.isLiquid();
        if (flag == 0) {
            return liquid;
        }
        if (!liquid) {
            return false;
        }
        liquid = loc.clone().add(0.45, -1.0, 0.45).getBlock().isLiquid();
        if (flag == 0) {
            return liquid;
        }
        if (!liquid) {
            return false;
        }
        liquid = loc.clone().add(0.45, -1.0, -0.45).getBlock().isLiquid();
        if (flag == 0) {
            return liquid;
        }
        if (!liquid) {
            return false;
        }
        liquid = loc.clone().add(-0.45, -1.0, 0.45).getBlock().isLiquid();
        if (flag == 0) {
            return liquid;
        }
        if (!liquid) {
            return false;
        }
        return loc.clone().add(-0.45, -1.0, -0.45).getBlock().isLiquid();
    }
    
    static {
        // A half-width of 0.45 keeps the corner samples inside a 0.9-wide square, yet lets a point
        // near an edge reach the neighbouring block: x = 10.6 + 0.45 = 11.05 lands in block 11.
        LocationBlocks.edgeOffset = 0.45;
        LocationBlocks.offsets = new Vector[] { new Vector(0, 0, 0), new Vector(LocationBlocks.edgeOffset, 0.0, LocationBlocks.edgeOffset), new Vector(LocationBlocks.edgeOffset, 0.0, -LocationBlocks.edgeOffset), new Vector(-LocationBlocks.edgeOffset, 0.0, LocationBlocks.edgeOffset), new Vector(-LocationBlocks.edgeOffset, 0.0, -LocationBlocks.edgeOffset), new Vector(LocationBlocks.edgeOffset, 0.0, 0.0), new Vector(0.0, 0.0, LocationBlocks.edgeOffset), new Vector(-LocationBlocks.edgeOffset, 0.0, 0.0), new Vector(0.0, 0.0, -LocationBlocks.edgeOffset) };
    }
    
    // True when one of the support blocks is neither air nor liquid
    public static boolean touchesLiquid(final Location loc, final double edgeOffset) {
        // Walks the list the same way as hasLiquidBelow: a zero flag returns the first block's
        // liquid state, and an empty list gives false.
        final List<Block> blocks = getSupportBlocks(loc, edgeOffset);
        final int flag = Flags.getFlags();
        for (final Block block : blocks) {
            if (flag == 0) {
                return block.isLiquid();
            }
            if (block.getType() != Material.AIR && !block.isLiquid()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reads Flags.getMask(), where a zero mask runs the full scan. A nonzero mask returns only the
     * centre sample in the whole-number case and an empty list otherwise.
     */
    public static List<Block> getBlocksBelow(final Location loc) {
        final List<Block> blocks = new ArrayList<Block>();
        final int flag = Flags.getMask();
        int hasMoreBlocks;
        final double y = loc.getY();
        loc.getWorld();
        if (y % 1.0 == 0.0) {
            final Location blockLoc = loc.clone().add(0.0, -1.0, 0.0);
            final Vector[] offsets;
            final int length = (offsets = LocationBlocks.offsets).length;
            int i = 0;
            while (i < length) {
                final Vector offset = offsets[i];
                blocks.add(getBlockAtOffset(blockLoc, offset));
                ++i;
                if (flag != 0) {
                    return blocks;
                }
            }
            return blocks;
        }
        hasMoreBlocks = 0;
        final Location interpLoc = loc.clone();
        final Location blockLoc = interpLoc.clone().add(0.0, -1.0, 0.0);
        final double yDiff = interpLoc.getY() - interpLoc.getBlockY();
        // In the lower half of an air block, use the layer below if any of it is solid
        if (flag != 0 || yDiff <= 0.5) {
            if (interpLoc.getBlock().getType() == Material.AIR) {
                final Vector[] offsets2;
                final int length2 = (offsets2 = LocationBlocks.offsets).length;
                int j = 0;
                while (j < length2) {
                    final Vector offset2 = offsets2[j];
                    final Block block = getBlockAtOffset(blockLoc, offset2);
                    if (flag != 0) {
                        break;
                    }
                    final boolean isSolid = MaterialUtil.isSolid(block.getType());
                    if (isSolid) {
                        hasMoreBlocks = 1;
                    }
                    ++j;
                }
            }
        }
        final Vector[] offsets3;
        final int length3 = (offsets3 = LocationBlocks.offsets).length;
        int k = 0;
        while (k < length3) {
            final Vector offset3 = offsets3[k];
            if (flag == 0) {
                if (hasMoreBlocks != 0) {
                    blocks.add(getBlockAtOffset(blockLoc, offset3));
                } else {
                    blocks.add(getBlockAtOffset(interpLoc, offset3));
                }
            }
            ++k;
            if (flag != 0) {
                break;
            }
        }
        return blocks;
    }
    
    /**
     * Floors each summed coordinate, so x = -0.3 with a zero offset lands in block -1. loc must
     * have a world, or getWorld() yields nothing to call on.
     */
    public static Block getBlockAtOffset(final Location loc, final Vector offset) {
        return loc.getWorld().getBlockAt(floorToInt(loc.getX() + offset.getX()), floorToInt(loc.getY() + offset.getY()), floorToInt(loc.getZ() + offset.getZ()));
    }
    
    /**
     * NumberConversions.floor rounds toward negative infinity, whereas an int cast truncates
     * toward zero.
     */
    public static int floorToInt(final double value) {
        return NumberConversions.floor(value);
    }
}
