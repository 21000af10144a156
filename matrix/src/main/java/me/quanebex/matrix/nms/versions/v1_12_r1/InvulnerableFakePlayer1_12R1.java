/*
 * Defines a server-side player entity that cannot be hurt and that skips several normal player
 * actions. Each instance is bound to a holder given at construction. Before each move, it may set
 * its world field to the world that ME_12.getWorld returns for that holder, and then the base
 * class performs the move. Block collision checks and the sound method do nothing, teleportTo
 * returns the entity itself without moving it, and the dimension method returns null.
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

public class InvulnerableFakePlayer1_12R1 extends EntityPlayer {
   public void checkBlockCollisions() {
   }

   @Nullable
   public Entity b(int dimension) {
      return null;
   }

   /**
    * Always answers false, whatever the entity's state.
    */
   public boolean bf() {
      return false;
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   // Keeps the fake player in its owner's world before moving
   @Override
   public void move(EnumMoveType moveType, double dx, double dy, double dz) {
      // The world is reassigned only when getGuards() is non-null and the holder's world differs.
      // The move below then runs against the updated world.
      if (NMS_V1_12_R1.getGuards() != null && this.world != NMS_V1_12_R1.ME_12.getWorld(this.holder)) {
         this.world = NMS_V1_12_R1.ME_12.getWorld(this.holder);
      }

      super.move(moveType, dx, dy, dz);
   }

   public Entity teleportTo(Location location, boolean portal) {
      return this;
   }

   /**
    * Returns true for every damage source, so no hit can harm this entity.
    */
   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public InvulnerableFakePlayer1_12R1(NMS_V1_12_R1.ME_12 holder, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.holder = holder;
   }

   /**
    * Set once in the constructor; move passes it to ME_12.getWorld on every call to find the
    * target world.
    */
   public final NMS_V1_12_R1.ME_12 holder;
}
