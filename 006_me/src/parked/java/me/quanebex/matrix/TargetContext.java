/*
 * Bundles the data of one targeting check: the player, the entity aimed at, the recorded hits, a
 * path of locations, limits on target count and range, and an origin. Fields are assigned only in
 * the constructor, and most getters have a static xxxOf twin that returns the same field. The
 * lists are stored and returned as passed in, so a caller that changes a returned list changes the
 * context's state.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class TargetContext {
   private Player player;
   private LivingEntity target;
   private List<TargetHit> hits;
   private List<Location> path;
   private int maxTargets;
   private int range;
   private Location origin;

   public Player getPlayer() {
      return this.player;
   }

   public List<TargetHit> getHits() {
      return this.hits;
   }

   public int getMaxTargets() {
      return this.maxTargets;
   }

   public List<Location> getPath() {
      return this.path;
   }

   public static Player playerOf(TargetContext context) {
      return context.player;
   }

   public static Location originOf(TargetContext context) {
      return context.origin;
   }

   public Location getOrigin() {
      return this.origin;
   }

   public static int maxTargetsOf(TargetContext context) {
      return context.maxTargets;
   }

   public TargetContext(Player player, LivingEntity target, List<TargetHit> hits, List<Location> path, int maxTargets, int range, Location origin) {
      this.player = player;
      this.target = target;
      this.hits = hits;
      this.path = path;
      this.maxTargets = maxTargets;
      this.range = range;
      this.origin = origin;
   }

   public LivingEntity getTarget() {
      return this.target;
   }

   public static LivingEntity targetOf(TargetContext context) {
      return context.target;
   }

   public int getRange() {
      return this.range;
   }

   /**
    * Returns the raw List type, so callers lose the TargetHit element type and need a cast.
    */
   public static List hitsOf(TargetContext context) {
      return context.hits;
   }

   public static List pathOf(TargetContext context) {
      return context.path;
   }
}
