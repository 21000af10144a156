/*
 * Defines an invulnerable server-side player for this server version, tied to a holder that is
 * fixed at construction. Before delegating a move to the base class, it may set its world field to
 * the world that ME_13_2.getWorld gives for the holder. The other overrides are mostly inert:
 * collision checks and sounds do nothing, teleportTo returns this entity unmoved, and the
 * DimensionManager overload of a returns null. bm always answers false, and every damage source is
 * refused.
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

public class InvulnerableFakePlayer1_13R2 extends EntityPlayer {
   /**
    * True for all damage sources, so this entity cannot be hurt.
    */
   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public InvulnerableFakePlayer1_13R2(NMS_V1_13_R2.ME_13_2 holder, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.holder = holder;
   }

   public void checkBlockCollisions() {
   }

   // Keeps the fake player in its owner's world before moving
   @Override
   public void move(EnumMoveType moveType, double dx, double dy, double dz) {
      // Resyncs the world only while isReady() is false. The comparison uses getWorldServer()
      // rather than the world field.
      if (!NMS_V1_13_R2.isReady() && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(this.holder)) {
         this.world = NMS_V1_13_R2.ME_13_2.getWorld(this.holder);
      }

      super.move(moveType, dx, dy, dz);
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   /**
    * Takes a DimensionManager rather than an int id in this version and always yields null.
    */
   @Nullable
   public Entity a(DimensionManager dimension) {
      return null;
   }

   public boolean bm() {
      return false;
   }

   public Entity teleportTo(Location location, boolean portal) {
      return this;
   }

   /**
    * Final reference set by the constructor; move hands it to ME_13_2.getWorld to find the world
    * to compare against.
    */
   public final NMS_V1_13_R2.ME_13_2 holder;
}
