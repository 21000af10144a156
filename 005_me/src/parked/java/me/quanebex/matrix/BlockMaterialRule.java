/*
 * An abstract rule holds an array of Bukkit materials and leaves block matching to subclasses
 * through matchBlock. Equality and hash code both depend only on that array, compared deeply, so
 * two rules with equal arrays hash alike. equals and decryptString both read a marker from
 * Environment, and a non-null marker changes how each behaves. decryptString is a static XOR
 * decoder that does not touch instance state.
 */
package me.quanebex.matrix;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Block;

public abstract class BlockMaterialRule {
   private Material[] materials;

   /**
    * Subclasses decide how a block is matched and what MatchResult they return.
    */
   public abstract MatchResult matchBlock(Block block);

   @Override
   public int hashCode() {
      // The result is 1 * 59 + Arrays.deepHashCode(materials), so a null array (deepHashCode 0)
      // hashes to 59.
      byte seed = 1;
      byte prime = 59;
      return seed * prime + Arrays.deepHashCode(this.getMaterials());
   }

   public void setMaterials(Material[] materials) {
      // The array reference is stored as given, so later edits to the caller's array change both
      // hashCode and equals.
      this.materials = materials;
   }

   public Material[] getMaterials() {
      return this.materials;
   }

   /**
    * equals calls this on the other object, which lets a subclass refuse to compare equal to a
    * plain rule.
    */
   public boolean canEqual(Object other) {
      return other instanceof BlockMaterialRule;
   }

   @Override
   public boolean equals(Object other) {
      String marker = Environment.getMarker();
      if (other == this) {
         return true;
      } else {
         // with a marker set, only canEqual decides
         try {
            if (marker == null && !(other instanceof BlockMaterialRule)) {
               return false;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         BlockMaterialRule rule = (BlockMaterialRule)other;
         boolean comparable = rule.canEqual(this);

         try {
            if (marker != null) {
               return comparable;
            }

            if (!comparable) {
               return false;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         // deepEquals treats two null arrays as equal and compares nested arrays element by
         // element.
         if (!Arrays.deepEquals(this.getMaterials(), rule.getMaterials())) {
            comparable = false;
         }

         return comparable;
      }
   }

   /**
    * The last character is XORed with 108, the one before with 98, and so on alternating toward
    * the start. For a 3-char input, index 2 uses 108, index 1 uses 98 and index 0 uses 108. With a
    * marker set, every character uses 108. An empty input returns an empty string, and a null
    * input throws NullPointerException from length().
    */
   public static String decryptString(String encoded) {
      String marker = Environment.getMarker();
      byte unusedKey = 25;
      String source = encoded;
      char[] decoded = new char[source.length()];
      byte oddKey = 98;
      byte evenKey = 108;
      int index = source.length() - 1;

      // XOR-decodes from the last character backwards; the keys alternate only while no marker is set
      while(true) {
         try {
            if (index >= 0) {
               int position = index--;
               char current = source.charAt(position);
               decoded[position] = (char)(current ^ evenKey);
               if (marker != null) {
                  continue;
               }
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         try {
            if (index >= 0) {
               int position = index--;
               decoded[position] = (char)(source.charAt(position) ^ oddKey);
               continue;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         return String.valueOf(decoded);
      }
   }

   /**
    * Returns its argument, so each throw unwrap(e) rethrows the same exception unchanged.
    */
   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
