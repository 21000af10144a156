/*
 * Static entry points for other plugins that forward to the Matrix singleton. Per-player calls
 * look up the player's data in the player cache by UUID and read or set its flags and violation
 * entries. TPS comes from TpsTracker and latency from PingTracker. Every HackType argument is
 * converted to a PlayerProfile by name before it reaches the violation store or the enable switch.
 */
package me.quanebex.matrix.api;

import com.koloboke.collect.impl.AbstractContainer;

import me.quanebex.matrix.Matrix;
import me.quanebex.matrix.PlayerCacheListener;
import me.quanebex.matrix.PlayerData;
import me.quanebex.matrix.PlayerProfile;
import me.quanebex.matrix.PlayerSession;
import me.quanebex.matrix.PingTracker;
import me.quanebex.matrix.TpsTracker;
import me.quanebex.matrix.ViolationMap;

import org.bukkit.entity.Player;

public class MatrixAPI {
   /**
    * Verbose state is the ready flag of the player's cached data, and setVerbose writes the same
    * flag.
    */
   public static boolean hasVerbose(Player p) {
      return Matrix.getInstance().getPlayerCache().getPlayerData(p.getUniqueId()).isReady();
   }

   /**
    * The HackType's name() is passed to PlayerProfile.valueOf, so the lookup relies on both types
    * sharing constant names.
    */
   private static PlayerProfile toCheckType(HackType type) {
      return PlayerProfile.valueOf(type.name());
   }

   public static double getTPS() {
      return TpsTracker.getTps();
   }

   public static void reloadPermissionCache(Player player) {
      Matrix.getInstance().getPermissionCache().reload(player);
   }

   public static void setVerbose(Player p, boolean enable) {
      Matrix.getInstance().getPlayerCache().getPlayerData(p.getUniqueId()).setReady(enable);
   }

   /**
    * Bypass is kept as the active flag of the player's session, which isBypass reads back.
    */
   public static void setBypass(Player p, boolean enable) {
      PlayerCacheListener playerCache = Matrix.getInstance().getPlayerCache();
      AbstractContainer[] flags = HackType.getFlags();
      PlayerSession playerSession = playerCache.getPlayerData(p.getUniqueId());
      if (flags == null) {
         if (playerSession == null) {
            return;
         }
      }

      playerSession.setActive(enable);
   }

   public static void setEnable(HackType type, boolean enable) {
      toCheckType(type).setEnabled(enable);
   }

   public static boolean isEnable(HackType type) {
      return toCheckType(type).isEnabled();
   }

   public static int getViolations(Player p, HackType type) {
      HackType.getFlags();
      // The count is read from the player's ViolationMap under the profile that matches the hack
      // type.
      ViolationMap violationMap = Matrix.getInstance().getPlayerCache().getPlayerData(p.getUniqueId()).getStore();
      int violations = violationMap.getViolations(toCheckType(type));
      if (AbstractContainer.b() != null) {
         HackType.setFlags(new AbstractContainer[3]);
      }

      return violations;
   }

   public static void setViolations(Player p, HackType hack, int score) {
      PlayerCacheListener playerCache = Matrix.getInstance().getPlayerCache();
      AbstractContainer[] flags = HackType.getFlags();
      ((PlayerData)playerCache.getPlayerData(p.getUniqueId()).getStore().getEntries().get(toCheckType(hack))).setScore(score);
      if (flags != null) {
         AbstractContainer.b(new String[3]);
      }
   }

   public static boolean isBypass(Player player) {
      AbstractContainer[] flags = HackType.getFlags();
      PlayerCacheListener playerCache = Matrix.getInstance().getPlayerCache();
      PlayerSession playerSession = playerCache.getPlayerData(player.getUniqueId());
      if (flags == null) {
         if (playerSession == null) {
            return false;
         }
      }

      return playerSession.isActive();
   }

   public static int getLatency(Player player) {
      return PingTracker.getPing(player);
   }

   // Walks the string from its end, XOR-ing characters alternately with two keys.
   public static String decodeString(String encoded) {
      int length = encoded.length();
      char[] chars = new char[length];
      // A fixed key built from shifts and XOR, where the shifts bind tighter than the XORs.
      int secondKey = (2 ^ 5) << 4 ^ 5 << 1;
      int firstKey = 1;
      int index = length - 1;

      while (index >= 0) {
         chars[index] = (char)(encoded.charAt(index) ^ firstKey);
         index--;
         if (index < 0) {
            break;
         }

         chars[index] = (char)(encoded.charAt(index) ^ secondKey);
         index--;
      }

      return new String(chars);
   }
}
