/*
 * EntityPlayer subclass bound to an ME_12 owner. Before each move it resyncs its world to the
 * owner's when NMS_V1_12_R1.getValues() is null, then runs the normal movement. A teleport returns
 * the entity without moving it, block collision checks and the a sound hook do nothing, and it
 * reports itself invulnerable to every damage source.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EnumMoveType;
import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.PlayerInteractManager;
import net.minecraft.server.v1_12_R1.SoundEffect;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.Location;

public class NMS_V1_12_R1$ME_12$1 extends EntityPlayer {
   public final NMS_V1_12_R1.ME_12 me;

   public NMS_V1_12_R1$ME_12$1(NMS_V1_12_R1.ME_12 me, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager manager) {
      super(server, worldServer, profile, manager);
      this.me = me;
   }

   @Override
   public void move(EnumMoveType move_type, double x, double y, double z) {
      String[] values = NMS_V1_12_R1.getValues();
      if(values == null) {
         // Points the entity at the owner's current world first, so super.move runs against that
         // world rather than a stale one.
         if(this.world != NMS_V1_12_R1.ME_12.getWorld(this.me)) {
            this.world = NMS_V1_12_R1.ME_12.getWorld(this.me);
         }
      }

      super.move(move_type, x, y, z);
   }

   public Entity teleportTo(Location loc, boolean retainPassengers) {
      return this;
   }

   public void checkBlockCollisions() {
   }

   @Nullable
   public Entity b(int dimension) {
      return null;
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   public boolean isInvulnerable(DamageSource damagesource) {
      return true;
   }

   public boolean bf() {
      return false;
   }
}
