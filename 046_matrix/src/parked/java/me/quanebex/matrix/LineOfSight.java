package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

/**
 * 
 * Used to get the blocks along a line of sight
 * 
 *
 */
public class LineOfSight {
	/**
	 * 
	 * @param startLocation
	 *            the start location of the line
	 * @param maxDistance
	 *            the vertical offset applied to the start location
	 * @param transparentMaterials
	 *            what materials the line can pass through
	 * @param interpolationResolution
	 *            how many blocks the line may walk, at most 120
	 * @param maxLength
	 *            what is the max number of blocks to return, 0 for no limit
	 * @return a list of the blocks along the line from the start location. The
	 *         line stops in one of the following two situations:
	 *
	 *         If the line reached the maximum distance
	 *
	 *         If the line hit a block whose material is not in
	 *         'transparentMaterials' (that block is included)
	 */
	public static List<Block> getBlocksAlongLine(Location startLocation, double maxDistance,
			Set<Material> transparentMaterials, int interpolationResolution, int maxLength) {
		Objects.requireNonNull(transparentMaterials);
		// Values above 120 are clamped to 120; smaller or negative values pass through unchanged.
		if (interpolationResolution > 120) {
			interpolationResolution = 120;
		}
		List<Block> blocks = new ArrayList<Block>();
		BlockIterator blockIterator;
		try {
			// BlockIterator may throw IllegalStateException partway through; the catch below then
			// returns whatever blocks were collected so far, possibly none.
			blockIterator = new BlockIterator(startLocation, maxDistance, interpolationResolution);
			Block currentBlock;
			while (blockIterator.hasNext()) {
				currentBlock = blockIterator.next();
				blocks.add(currentBlock);
				// keep only the last maxLength blocks
				if (maxLength != 0) {
					// When the list grows past maxLength the oldest block is dropped, so with
					// maxLength 3 a ten-block walk returns only the last three blocks.
					if (blocks.size() > maxLength) {
						blocks.remove(0);
					}
				}
				Material currentMaterial = currentBlock.getType();
				// The first block whose material is not in the set is still added before the loop
				// stops, so it ends the returned list.
				if (!transparentMaterials.contains(currentMaterial)) {
					break;
				}
			}
		} catch (IllegalStateException ignored) {
		}
		return blocks;
	}

	public static List<Block> getBlocksAlongLine(Location startLocation, double maxDistance,
			Set<Material> transparentMaterials, int interpolationResolution) {
		// A maxLength of 0 means every block along the line is kept.
		return LineOfSight.getBlocksAlongLine(startLocation, maxDistance, transparentMaterials, interpolationResolution,
				0);
	}

	public static double getSneakEyeHeight(Player entity, PlayerPose pose) {
		// Without the protocol hook the version is taken as 17, so only the plain eye height is
		// returned.
		int version = ProtocolHook.isEnabled() ? ServerVersion.getMinorVersion() : 17;
		// sneaking clients with protocol 477 or newer on servers older than version 14 get a lower eye height
		if (version < 14) {
			// For example, a sneaking client at protocol 477 with an eye height of 1.62 gets 1.35.
			return pose.protocol < 477 ? entity.getEyeHeight() : entity.isSneaking() ? entity.getEyeHeight() - 0.27 : entity.getEyeHeight();
		} else {
			return entity.getEyeHeight();
		}
	}

}
