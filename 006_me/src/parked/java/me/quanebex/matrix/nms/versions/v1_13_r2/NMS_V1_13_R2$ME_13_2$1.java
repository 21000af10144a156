/*
 * Builds a server-side player entity that takes no damage, plays no sounds, skips block collision
 * checks and ignores teleport requests. The constructor passes its arguments to EntityPlayer and
 * keeps the given ME_13_2 object. Before each move, the entity is put back into the world that
 * object reports whenever getFlags returns a non-null array. Only after that does the normal
 * movement run.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.server.v1_13_R2.DamageSource;
import net.minecraft.server.v1_13_R2.DimensionManager;
import net.minecraft.server.v1_13_R2.Entity;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.EnumMoveType;
import net.minecraft.server.v1_13_R2.MinecraftServer;
import net.minecraft.server.v1_13_R2.PlayerInteractManager;
import net.minecraft.server.v1_13_R2.SoundEffect;
import net.minecraft.server.v1_13_R2.WorldServer;

import org.bukkit.Location;

public class NMS_V1_13_R2$ME_13_2$1 extends EntityPlayer {
   public final NMS_V1_13_R2.ME_13_2 val$me;

   public NMS_V1_13_R2$ME_13_2$1(final NMS_V1_13_R2.ME_13_2 me, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.val$me = me;
   }

   @Override
   public void move(EnumMoveType moveType, double x, double y, double z) {
      // The contents of the array are never read; a null result skips the world reset.
      int[] flags = NMS_V1_13_R2.getFlags();
      // Move the entity back into the owner's world before moving it
      if (flags != null && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.worldOf(this.val$me)) {
         this.world = NMS_V1_13_R2.ME_13_2.worldOf(this.val$me);
      }

      super.move(moveType, x, y, z);
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   /**
    * Returns true for every damage source without checking its type.
    */
   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public void checkBlockCollisions() {
   }

   @Nullable
   public Entity a(DimensionManager dimension) {
      return null;
   }

   public boolean bm() {
      return false;
   }

   /**
    * Returns the entity itself without calling super, so the location and flag have no effect.
    */
   public Entity teleportTo(Location location, boolean flag) {
      return this;
   }
}
