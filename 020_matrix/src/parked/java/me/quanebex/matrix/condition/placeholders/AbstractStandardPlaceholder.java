/*
 * Replaces a dash-wrapped token in a string with a per-player numeric stat. Subclasses supply the
 * token and getStat, callers test shouldApply before calling doSubstitution, and one static flag
 * is shared by every subclass.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

   private String token;
   private static boolean disabled = false;

   static {
      if(isAvailable()) {
         setDisabled(true);
      }

   }

   @Override
   public void init(Plugin plugin) {
   }

   public AbstractStandardPlaceholder(String token) {
      // For example, token "kills" becomes "-kills-", and if getStat returns 3, "-kills- left"
      // becomes "3.0 left".
      this.token = '-' + token + '-';
   }

   public abstract double getStat(Player player);

   @Override
   public final boolean shouldApply(String str) {
      return str.contains(this.token);
   }

   @Override
   public final String doSubstitution(String str, Player player) {
      double substitution = this.getStat(player);
      return str.replaceAll(this.token, Double.toString(substitution));
   }

   public static void setDisabled(boolean disabled) {
      AbstractStandardPlaceholder.disabled = disabled;
   }

   public static boolean isDisabled() {
      return disabled;
   }

   public static boolean isAvailable() {
      return !isDisabled();
   }
}
