package me.quanebex.matrix;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Abstract block matcher: subclasses turn a Block into a BlockMatch, while the base holds a
 * Material array that alone decides equals and hashCode. It also offers a static character-XOR
 * string helper.
 */
public abstract class MaterialPattern {

    public abstract BlockMatch resolve(Block block);
	
	private Material[] materials;
	
	public Material[] getMaterials() {
		return materials;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
        if (!(o instanceof MaterialPattern)) return false;
        final MaterialPattern other = (MaterialPattern) o;
        // canEqual lets a subclass refuse to be equal to plain instances, which keeps equals
        // symmetric between the two.
        if (!other.canEqual((Object) this)) return false;
        // deepEquals compares the arrays element by element, and two null arrays count as equal.
        return java.util.Arrays.deepEquals(this.getMaterials(), other.getMaterials());
	}

	public boolean canEqual(Object other) {
		return other instanceof MaterialPattern;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
        int result = 1;
        // Gives 1 * 59 plus the array's deep hash, so a null array hashes to 59.
        return result * PRIME + java.util.Arrays.deepHashCode(this.getMaterials());
	}

	/**
	 * Keeps the caller's array reference, so later edits to that array change equals and hashCode.
	 */
	public void setMaterials(Material[] materials) {
		this.materials = materials;
	}
	
	// decodes from the last char backwards, alternating between two keys
	public static String decodeString(String s) {
		// The output has the input's length, and an empty input gives an empty string. With an odd
		// length the first character gets the same constant as the last one; with an even length
		// it gets the other.
		char[] password = new char[s.length()];
        int i = s.length() - 1;
        while (i >= 0) {
            password[i] = (char) (s.charAt(i) ^ (5 << 3 ^ 3));
            i--;
            if (i < 0) break;
            password[i] = (char) (s.charAt(i) ^ ((2 ^ 5) << 3));
            i--;
        }
        return new String(password);
	}
	
}
