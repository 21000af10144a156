/*
 * Caches, at class load, the number after the first underscore of the NMS version.
 */
package me.quanebex.matrix;

public class VersionNumber {
   private static int version;

   public static int getVersion() {
      return version;
   }

   static {
      String version = VersionDetector.getNmsVersion();
      String[] parts = version.split("_");
      // For example, v1_8_R3 splits so that parts[1] is "8".
      VersionNumber.version = Integer.parseInt(parts[1]);
   }
}
