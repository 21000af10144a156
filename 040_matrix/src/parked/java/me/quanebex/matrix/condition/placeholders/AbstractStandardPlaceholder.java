/*
 * Replaces a "-name-" token in text with a per-player number that subclasses supply through
 * getStat. shouldApply tests for the token, and doSubstitution swaps in the value.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
   private String pattern;
   private static int flag;

   static {
      if (getFlag() != 0) {
         setFlag(116);
      }
   }

   public abstract double getStat(Player player);

   @Override
   public final String doSubstitution(String s, Player player) {
      // The token is used as a regular expression. For example, with name kills and a stat of 12,
      // "-kills-" becomes "12.0".
      return s.replaceAll(this.pattern, Double.toString(this.getStat(player)));
   }

   public AbstractStandardPlaceholder(String name) {
      this.pattern = '-' + name + '-';
   }

   @Override
   public void init(Plugin plugin) {
   }

   @Override
   public final boolean shouldApply(String s) {
      return s.contains(this.pattern);
   }

   public static void setFlag(int flag) {
      AbstractStandardPlaceholder.flag = flag;
   }

   public static int getFlag() {
      return flag;
   }

   /**
    * Returns 94 while the shared flag is zero, otherwise 0.
    */
   public static int flagCode() {
      int current = getFlag();
      try {
         if (current == 0) {
            return 94;
         }
         return 0;
      } catch (RuntimeException e) {
         throw passThrough(e);
      }
   }

   private static RuntimeException passThrough(RuntimeException e) {
      return e;
   }
}
