/*
 * Player entity on the server side, tied to an ME_12 owner, so the server's own movement code can
 * move it. Its overrides cancel damage, sound, block collision callbacks, dimension changes and
 * teleports. Before each move it may take its world back from the owner.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1.ME_12;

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
   /**
    * The owner's world, read through ME_12.worldOf, is the one this entity is pulled back into
    * before it moves.
    */
   public final ME_12 owner;

   public NMS_V1_12_R1$ME_12$1(ME_12 owner, MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, world, profile, interactManager);
      this.owner = owner;
   }

   public void checkBlockCollisions() {
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   /**
    * The world is reassigned only when NMS_V1_12_R1.getState() returns 0. For any other state, the
    * move runs in whatever world the entity already holds.
    */
   @Override
   public void move(EnumMoveType moveType, double dx, double dy, double dz) {
      // keep the entity bound to its owner's world before moving
      if(NMS_V1_12_R1.getState() == 0 && this.world != ME_12.worldOf(this.owner)) {
         this.world = ME_12.worldOf(this.owner);
      }

      super.move(moveType, dx, dy, dz);
   }

   public boolean isInvulnerable(DamageSource source) {
      // Returning true for every DamageSource means nothing can hurt this entity.
      return true;
   }

   @Nullable
   public Entity b(int dimension) {
      // Returning null here, rather than a new entity, means no other entity is ever produced for
      // the target dimension.
      return null;
   }

   public Entity teleportTo(Location location, boolean portal) {
      // Returns the entity itself with its position unchanged, so a teleport never moves it.
      return this;
   }

   public boolean bf() {
      return false;
   }
}
