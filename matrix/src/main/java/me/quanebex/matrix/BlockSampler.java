/*
 * Samples the blocks under or around a location at nine horizontal points: the centre, four
 * diagonal corners and four edge midpoints. getSurroundingBlocks and getBlocksAround pick one
 * block layer from the location's y and the blocks below it, then map each point to a block
 * through getBlockOffset. touchesLiquid and isLiquidNear scan those nine-block lists.
 * isStandingOnLiquid reads the layer below directly at five points.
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

public class BlockSampler {
	/**
	 * Just under half a block, so x 10.5 gives samples at 10.05 and 10.95, both in block 10, while
	 * x 10.6 reaches 11.05 and block 11.
	 */
	private static double playerHalfWidth = 0.45;

	/**
	 * The y component is always zero, so the caller's start location alone decides which layer is
	 * read.
	 */
	private static Vector[] offsets = new Vector[] { new Vector(0, 0, 0), new Vector(playerHalfWidth, 0, playerHalfWidth),
			new Vector(playerHalfWidth, 0, -playerHalfWidth), new Vector(-playerHalfWidth, 0, playerHalfWidth),
			new Vector(-playerHalfWidth, 0, -playerHalfWidth), new Vector(playerHalfWidth, 0, 0), new Vector(0, 0, playerHalfWidth),
			new Vector(-playerHalfWidth, 0, 0), new Vector(0, 0, -playerHalfWidth) };

	public static int floorToBlock(final double x) {
		return NumberConversions.floor(x);
	}

	/**
	 * Returns nine blocks in the order of offsets, keeping duplicates when several points fall in
	 * the same block.
	 */
	public static List<Block> getSurroundingBlocks(final Location loc) {
		final List<Block> result = new ArrayList<>();
		final double y = loc.getY();
		loc.getWorld();
		// A whole-number y such as 64.0 means the location rests on a block top, so the layer
		// below, 63, is sampled.
		if (y % 1.0 == 0.0) {
			final Location spreadLoc = loc.clone().add(0, -1, 0);
			for (final Vector vec : offsets) {
				result.add(getBlockOffset(spreadLoc, vec));
			}
			return result;
		}
		boolean airBlow = false;
		final Location clientLocation = loc.clone();
		final Location spreadLoc2 = clientLocation.clone().add(0, -1, 0);
		// In the lower half of an air block, such as y 64.3 with air at 64, the layer below is
		// searched for any block that MaterialTypes.isFence accepts. One match moves all nine
		// samples down to 63; otherwise they stay in the layer that holds the location.
		if (clientLocation.getY() - clientLocation.getBlockY() <= 0.5 && clientLocation.getBlock().getType() == Material.AIR) {
			for (final Vector vec2 : offsets) {
				if (MaterialTypes.isFence((getBlockOffset(spreadLoc2, vec2)).getType())) {
					airBlow = true;
				}
			}
		}
		for (final Vector vec3 : offsets) {
			if (airBlow) {
				result.add(getBlockOffset(spreadLoc2, vec3));
			} else {
				result.add(getBlockOffset(clientLocation, vec3));
			}
		}
		return result;
	}

	/**
	 * Runs the same scan as touchesLiquid over getBlocksAround with the caller's spread. It
	 * returns true at the first block that is neither air nor liquid, and false when all nine are
	 * air or liquid.
	 */
	public static boolean isLiquidNear(final Location loc, final double buffer) {
		for (final Block b : getBlocksAround(loc, buffer)) {
			if (b.getType() != Material.AIR && !b.isLiquid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each coordinate is floored on its own, so negative values round down: -0.2 lands in block
	 * -1, not 0.
	 */
	public static Block getBlockOffset(final Location start, final Vector offset) {
		return start.getWorld().getBlockAt(floorToBlock(start.getX() + offset.getX()), floorToBlock(start.getY() + offset.getY()), floorToBlock(start.getZ() + offset.getZ()));
	}

	/**
	 * Checks the block below the centre and the blocks below the four 0.45 corners; all five must
	 * be liquid, and the first one that is not returns false.
	 */
	public static boolean isStandingOnLiquid(final Location loc) {
		final double height = loc.getY();
		if (!loc.getBlock().getRelative(BlockFace.DOWN).isLiquid()) {
			return false;
		}
		if (!loc.clone().add(0.45, -1.0, 0.45).getBlock().isLiquid()) {
			return false;
		}
		if (!loc.clone().add(0.45, -1.0, -0.45).getBlock().isLiquid()) {
			return false;
		}
		if (!loc.clone().add(-0.45, -1.0, 0.45).getBlock().isLiquid()) {
			return false;
		}
		if (!loc.clone().add(-0.45, -1.0, -0.45).getBlock().isLiquid()) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same layer choice as getSurroundingBlocks, but builds the nine points from buffer
	 * on each call, so a buffer of 0 gives nine copies of the centre block.
	 */
	public static List<Block> getBlocksAround(final Location loc, final double buffer) {
		final Vector offset1 = new Vector(0, 0, 0);
		final Vector offset2 = new Vector(buffer, 0, buffer);
		final Vector offset3 = new Vector(buffer, 0, -buffer);
		final Vector offset4 = new Vector(-buffer, 0, buffer);
		final Vector offset5 = new Vector(-buffer, 0, -buffer);
		final Vector offset6 = new Vector(buffer, 0, 0);
		final Vector offset7 = new Vector(0, 0, buffer);
		final Vector offset8 = new Vector(-buffer, 0, 0);
		final Vector offset9 = new Vector(0, 0, -buffer);
		final Vector[] offsets = { offset1, offset2, offset3, offset4, offset5, offset6, offset7, offset8, offset9 };
		final List<Block> result = new ArrayList<>();
		final double y = loc.getY();
		loc.getWorld();
		if (y % 1.0 == 0.0) {
			final Location spreadLoc = loc.clone().add(0, -1, 0);
			for (final Vector vec : offsets) {
				result.add(getBlockOffset(spreadLoc, vec));
			}
			return result;
		}
		boolean airBlow = false;
		final Location clientLocation = loc.clone();
		final Location spreadLoc2 = clientLocation.clone().add(0, -1, 0);
		if (clientLocation.getY() - clientLocation.getBlockY() <= 0.5 && clientLocation.getBlock().getType() == Material.AIR) {
			for (final Vector vec2 : offsets) {
				if (MaterialTypes.isFence((getBlockOffset(spreadLoc2, vec2)).getType())) {
					airBlow = true;
				}
			}
		}
		for (final Vector vec3 : offsets) {
			if (airBlow) {
				result.add(getBlockOffset(spreadLoc2, vec3));
			} else {
				result.add(getBlockOffset(clientLocation, vec3));
			}
		}
		return result;
	}

	/**
	 * Returns true at the first of the nine surrounding blocks that is neither air nor liquid.
	 */
	public static boolean touchesLiquid(final Location loc) {
		for (final Block b : getSurroundingBlocks(loc)) {
			if (b.getType() != Material.AIR && !b.isLiquid()) {
				return true;
			}
		}
		return false;
	}
}
