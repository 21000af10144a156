/*
 * Splits the version string and parses its second element as an int, once during class
 * initialization, and exposes it as the minor version.
 */
package me.quanebex.matrix;

public class ServerVersion {
   private static int minorVersion;

   public static int getMinorVersion() {
      return minorVersion;
   }

   static {
      minorVersion = Integer.parseInt(VersionUtil.getVersionString().split(Delimiter.quote(""))[1]);
   }
}
