/*
 * Finds the blocks a sight ray passes through. eyeHeightOf picks an eye offset for the player, and
 * getLineOfSight then walks a Bukkit BlockIterator from the location, stopping at the first block
 * whose material is not in the transparent set. That blocking block is kept as the last entry.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class LineOfSight {

	public static double eyeHeightOf(Player player, PlayerData data) {
		// Outside this branch the plain getEyeHeight value is returned.
		if (FeatureFlags.isEnabled() && SplitConfig.getParsedValue() < 14) {
			boolean sneaking = false;

			// Sneaking offset for clients at protocol 477 or newer on servers below version 14
			if(data.protocolVersion >= 477 && player.isSneaking()){
				sneaking = true;
			}

			if (sneaking) {
				return player.getEyeHeight() - 0.27;
			} else {
				return player.getEyeHeight();
			}
		}
		return player.getEyeHeight();
	}

	public static List<Block> getLineOfSight(Location origin, double eyeHeight,
			Set<Material> transparent, int maxDistance) {
		return getLineOfSight(origin, eyeHeight, transparent, maxDistance, 0);
	}

	public static List<Block> getLineOfSight(Location origin, double eyeHeight,
			Set<Material> transparent, int maxDistance, int maxLength) {
		// Range is capped, so a request of 200 walks only 120 blocks.
		if (maxDistance > 120) {
			maxDistance = 120;
		}

		Objects.requireNonNull(transparent);
		List<Block> com = new ArrayList<>();
		for(Iterator<Block> it = new BlockIterator(origin, eyeHeight, maxDistance); it.hasNext();){
			Block block = it.next();
			com.add(block);
			// A nonzero maxLength keeps only the newest maxLength blocks by dropping the oldest
			// one. A value of 0 keeps every block.
			if(maxLength != 0 && com.size() > maxLength){
				com.remove(0);
			}
			if(!transparent.contains(block.getType()))
				return com;
		}
		return com;
	}

}
