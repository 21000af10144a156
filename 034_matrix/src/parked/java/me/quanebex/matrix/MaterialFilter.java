/*
 * Base for block filters built on a Material array, where subclasses map a block to a BlockMatch
 * through resolve. Equality and hashing compare only the array contents. A static helper reverses
 * a two-key XOR over a string.
 */
package me.quanebex.matrix;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Block;

public abstract class MaterialFilter {

	private Material[] materials;

	public void setMaterials(Material[] materials) {
		this.materials = materials;
	}

	/**
	 * Resolves the match for a block.
	 * 
	 * @param block the block
	 * @return The result.
	 */
	public abstract BlockMatch resolve(Block block);

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MaterialFilter)) return false;
		MaterialFilter other = (MaterialFilter) o;
		// canEqual lets a subclass that overrides it refuse equality with plain MaterialFilter
		// instances, which keeps equals symmetric.
		if (!other.canEqual(this)) return false;
		return Arrays.deepEquals(getMaterials(), other.getMaterials());
	}

	public boolean canEqual(Object other) {
		return other instanceof MaterialFilter;
	}

	// Walks the string from the end, alternating between two XOR keys
	public static String unscramble(String scrambled) {
		// << binds tighter than ^, so this is (7 << 3) ^ 1 = 57. The last char uses 3, and earlier
		// chars alternate between 57 and 3.
		int key1 = (2 ^ 5) << 3 ^ 1;
		int key2 = 3;
		char[] chars = new char[scrambled.length()];
		int i1 = chars.length - 1;
		while (i1 >= 0){
			chars[i1] = (char) (scrambled.charAt(i1--) ^ key2);
			if (i1 < 0) break;
			chars[i1] = (char) (scrambled.charAt(i1--) ^ key1);
		}
		return new String(chars);
	}

	public Material[] getMaterials() {
		return materials;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		return 1 * PRIME + Arrays.deepHashCode(getMaterials());
	}

}
