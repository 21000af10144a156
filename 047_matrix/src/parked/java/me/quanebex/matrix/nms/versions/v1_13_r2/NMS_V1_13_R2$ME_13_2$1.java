/*
 * Player entity on the server side, linked to an ME_13_2 owner, so the server's own movement code
 * can move it. It ignores damage, sounds, block collision callbacks, teleports and dimension
 * changes. Before each move, when a state object is present, it may be moved back into the owner's
 * world.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import me.quanebex.matrix.nms.versions.v1_13_r2.NMS_V1_13_R2.ME_13_2;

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
   /**
    * Owner read through ME_13_2.worldOf, which gives the world this entity is pulled back into.
    */
   public final ME_13_2 owner;

   public NMS_V1_13_R2$ME_13_2$1(ME_13_2 owner, MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, world, profile, interactManager);
      this.owner = owner;
   }

   public void checkBlockCollisions() {
   }

   public Entity teleportTo(Location location, boolean portal) {
      // Returns the entity itself and leaves its position unchanged.
      return this;
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   /**
    * Unlike the other handlers, this one resyncs only when NMS_V1_13_R2.getState() is non-null. It
    * tests getWorldServer() against the owner's world but writes the world field.
    */
   @Override
   public void move(EnumMoveType moveType, double dx, double dy, double dz) {
      // keep the entity bound to its owner's world before moving
      if(NMS_V1_13_R2.getState() != null && this.getWorldServer() != ME_13_2.worldOf(this.owner)) {
         this.world = ME_13_2.worldOf(this.owner);
      }

      super.move(moveType, dx, dy, dz);
   }

   @Nullable
   public Entity a(DimensionManager dimension) {
      // A dimension change through a DimensionManager yields null, not a new entity.
      return null;
   }

   public boolean bm() {
      return false;
   }
}
