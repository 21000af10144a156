/*
 * Produces entity ids and player names on demand. nextEntityId either borrows an id from a bat
 * that is spawned and removed at once or draws a random number. randomOtherPlayerName picks
 * another online player's name and falls back to randomName, which joins random NAME_PARTS
 * entries.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Player;

public class FakeEntityUtil {
   /**
    * Fragments that randomName picks from, built once at class load from StringDecoder and
    * StringUnmasker results.
    */
   private static final String[] NAME_PARTS = new String[]{StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask(""), StringDecoder.decode(""), StringUnmasker.unmask("")};

   public static int nextEntityId(boolean randomOnly) {
      int enabled = FlowGuard.enabled();
      if (enabled == 0) {
         // A FlowGuard.enabled() value of 0 short-circuits to a fixed 1 or 0 with no spawn.
         return randomOnly ? 1 : 0;
      }

      if (!randomOnly) {
         // Spawns and removes a bat to obtain an entity id the server has handed out.
         World world = (World)Bukkit.getWorlds().get(0);
         // Needs at least one world, since get(0) throws on an empty world list.
         Bat bat = (Bat)world.spawn(new Location(world, 0.0D, 0.0D, 0.0D), Bat.class);
         if (!bat.isDead()) {
            bat.remove();
         }

         return bat.getEntityId();
      }

      // nextInt(100000) gives 0..99999, so ids fall in 100000..199999.
      return 100000 + (new Random()).nextInt(100000);
   }

   public static String randomOtherPlayerName(Player player) {
      // Works on a copy of the online players; when the caller is the only one online, a generated
      // name is returned.
      List players = new ArrayList(Bukkit.getOnlinePlayers());
      players.remove(player);
      if (players.isEmpty()) {
         return randomName();
      }
      return ((Player)players.get((new Random()).nextInt(players.size()))).getName();
   }

   public static String randomName() {
      int bypass = FlowGuard.bypass();
      // Between 5 and 10 parts; a nonzero bypass stops the loop after the first part.
      int length = 5 + (new Random()).nextInt(6);
      StringBuilder builder = new StringBuilder();

      for (int i = 0; i < length; i++) {
         builder.append(NAME_PARTS[(new Random()).nextInt(NAME_PARTS.length)]);
         if (bypass != 0) {
            break;
         }
      }

      return builder.toString();
   }
}
