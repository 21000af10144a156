/*
 * Base for block filters that hold an array of materials and leave resolve, which maps a Block to
 * a BlockCheckResult, to subclasses. Equality and hashing depend only on the array contents,
 * compared deeply. canEqual lets a subclass refuse equality with other filter types.
 */
package me.quanebex.matrix;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Block;

public abstract class MaterialFilter
{
    private Material[] materials;
    
    public boolean canEqual(final Object other) {
        return other instanceof MaterialFilter;
    }
    
    public abstract BlockCheckResult resolve(final Block p0);
    
    public void setMaterials(final Material[] materials) {
        this.materials = materials;
    }
    
    /**
     * Decodes an obfuscated string: characters are XOR-ed from the last one
     * backwards, alternating between two keys.
     */
    public static String decode(final String s) {
        final char[] chars = new char[s.length()];
        int i = s.length() - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ 33);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 108);
            i--;
        }
        return new String(chars);
    }
    
    public Material[] getMaterials() {
        return this.materials;
    }
    
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // deepHashCode gives 0 for a null array, so a filter with no materials hashes to 59.
        result = result * 59 + Arrays.deepHashCode(this.getMaterials());
        return result;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MaterialFilter)) {
            return false;
        }
        final MaterialFilter other = (MaterialFilter)o;
        // Asking the other object's canEqual keeps the check symmetric when a subclass overrides
        // it; two null arrays count as equal.
        return other.canEqual(this) && Arrays.deepEquals(this.getMaterials(), other.getMaterials());
    }
}
