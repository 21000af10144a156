/*
 * Abstract rule that holds an array of materials, with Lombok accessors, and leaves subclasses to
 * decide how a Block turns into a BlockMatch. Equality and hashing look only at the contents of
 * the materials array. A static helper also decodes strings by XOR with two keys.
 */
package me.quanebex.matrix;

import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.block.Block;

@Getter
@Setter
public abstract class BlockMaterialRule {
   private Material[] materials;
   public abstract BlockMatch matchBlock(Block block);

   /**
    * Walks backwards from the last character, XORing it with firstKey and the one before it with
    * secondKey, and repeats. For a three-character string, indices 2 and 0 use firstKey and index
    * 1 uses secondKey.
    */
   public static String decodeString(String s) {
      char[] chars = new char[s.length()];
      int secondKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 3);
      int index = chars.length - 1;
      int firstKey = 4 << 3 ^ 2;

      // the two XOR keys alternate, starting from the last character
      while(index >= 0) {
         chars[index] = (char)(s.charAt(index--) ^ firstKey);
         if (index >= 0) {
            chars[index] = (char)(s.charAt(index--) ^ secondKey);
         }
      }
      return new String(chars);
   }

   @Override
   public boolean equals(Object o) {
      if(o == this){
         return true;
      }
      if(!(o instanceof BlockMaterialRule)){
         return false;
      }
      BlockMaterialRule obj = (BlockMaterialRule) o;
      if(!obj.canEqual(this)){
         return false;
      }
      // deepEquals compares the arrays element by element and treats two null arrays as equal.
      return Arrays.deepEquals(getMaterials(), obj.getMaterials());
   }

   public boolean canEqual(Object obj){
      return obj instanceof BlockMaterialRule;
   }

   @Override
   public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      return result * PRIME + Arrays.deepHashCode(getMaterials());
   }
}
