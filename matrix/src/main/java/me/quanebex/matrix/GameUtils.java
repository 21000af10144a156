/*
 * Two static helpers: an alternating-key XOR string decoder and a Location copier.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class GameUtils {
   // XOR-decodes the string from the last character backwards, alternating between two keys.
   public static String decryptString(String s) {
      int length = s.length();
      char[] chars = new char[length];
      int secondKey = 26;
      int index = length - 1;
      int firstKey = 107;

      while(true) {
         if (index < 0) {
            break;
         }

         int current = index--;
         // For a string of length 3, the first key goes to indexes 2 and 0 and the second key to
         // index 1.
         chars[current] = (char)(s.charAt(current) ^ firstKey);
         if (index < 0) {
            break;
         }

         current = index--;
         chars[current] = (char)(s.charAt(current) ^ secondKey);
      }

      return new String(chars);
   }

   public static Location copyLocation(Location location) {
      // The copy is a new Location, so changing its coordinates leaves the original unchanged.
      return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
   }
}
