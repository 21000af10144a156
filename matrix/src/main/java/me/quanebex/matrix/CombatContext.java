/*
 * Bundles one player, a living entity, a location and check data in final fields. Each value can
 * be read through an instance getter or through an equivalent static accessor that takes the
 * context.
 */
package me.quanebex.matrix;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class CombatContext {
   private final LivingEntity entity;
   private final CheckData checkData;
   private final Player player;
   private final Location location;

   public CheckData getCheckData() {
      return this.checkData;
   }

   public Player getPlayer() {
      return this.player;
   }

   /**
    * Stores the arguments as given, with no null checks or copying. The Location is therefore
    * shared with the caller, and later changes to it show through getLocation.
    */
   public CombatContext(Player player, LivingEntity entity, Location location, CheckData checkData) {
      this.player = player;
      this.entity = entity;
      this.location = location;
      this.checkData = checkData;
   }

   public LivingEntity getEntity() {
      return this.entity;
   }

   public Location getLocation() {
      return this.location;
   }

   /**
    * These static accessors return the same fields as the getters and throw NullPointerException
    * for a null context.
    */
   public static Location locationOf(CombatContext context) {
      return context.location;
   }

   public static LivingEntity entityOf(CombatContext context) {
      return context.entity;
   }

   public static Player playerOf(CombatContext context) {
      return context.player;
   }

   public static CheckData checkDataOf(CombatContext context) {
      return context.checkData;
   }
}
