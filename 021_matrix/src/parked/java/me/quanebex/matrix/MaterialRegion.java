/*
 * Describes a region between two vectors with a set of expected materials and an exclusive flag,
 * with getters and field-based equality generated by Lombok, plus a reversible character XOR
 * helper.
 */
package me.quanebex.matrix;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.Material;
import org.bukkit.util.Vector;

@Getter
@EqualsAndHashCode
public class MaterialRegion {
	private final Vector min, max;
	private final Set<Material> materials;
	private final boolean exclusive;
	
	/**
	 * A region between two vectors that expects specific materials within it.
	 */
	public MaterialRegion(Vector min, Vector max, Set<Material> materials, boolean exclusive) {
		this.min = min;
		this.max = max;
		this.materials = materials;
		this.exclusive = exclusive;
	}
	
	public boolean allMaterialsMatch() {
		for (Material m : materials) {
			// An empty set skips the loop and counts as all matching.
			if (!MaterialUtils.matches(m))
				return false;
		}
		return true;
	}

	public boolean containsAny(Material... materials) {
		for (Material material : materials) {
			// The varargs parameter shadows the field, so the field needs this; no arguments gives
			// false.
			if (this.materials.contains(material))
				return true;
		}
		return false;
	}

	// XORs the characters from the end backwards, alternating between two keys
	public static String xorString(String input) {
		int length = input.length();
		char[] result = new char[length];
		int secondKey = (2 ^ 5) << 3 ^ 2;
		int firstKey = (3 ^ 5) << 3 ^ 5;
		int index = length - 1;
		while (index >= 0) {
			// Walking from the end, the last character gets firstKey, the one before it secondKey,
			// and so on alternately, so running the method twice restores the input.
			result[index] = (char) (input.charAt(index) ^ firstKey);
			index--;
			if (index < 0)
				break;
			result[index] = (char) (input.charAt(index) ^ secondKey);
			index--;
		}
		return new String(result);
	}
}
