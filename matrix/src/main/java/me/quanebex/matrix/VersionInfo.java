/*
 * Caches an int parsed once at class load from the second piece of the split NMS version string.
 */
package me.quanebex.matrix;

public class VersionInfo {
   private static int version;

   public static int getVersion() {
      return version;
   }

   static {
      version = Integer.parseInt(VersionDetector.getNmsVersion().split(StringDecoder.decode(""))[1]);
   }
}
