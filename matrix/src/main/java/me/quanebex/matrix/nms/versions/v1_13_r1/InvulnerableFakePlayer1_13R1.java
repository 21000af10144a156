/*
 * Defines an invulnerable server-side player for this server version, bound to a holder passed in
 * at construction. move can first set its world field to the world that ME_13_1.getWorld returns
 * for the holder, and then defers to the base class. Collision checks and the sound method are
 * empty, teleportTo returns this entity unmoved, and d(int) returns null. isInvulnerable accepts
 * no damage, and bm always reports false.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.server.v1_13_R1.DamageSource;
import net.minecraft.server.v1_13_R1.Entity;
import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.EnumMoveType;
import net.minecraft.server.v1_13_R1.MinecraftServer;
import net.minecraft.server.v1_13_R1.PlayerInteractManager;
import net.minecraft.server.v1_13_R1.SoundEffect;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;

public class InvulnerableFakePlayer1_13R1 extends EntityPlayer {
   // Keeps the fake player in its owner's world before moving
   @Override
   public void move(EnumMoveType moveType, double dx, double dy, double dz) {
      // Same world resync as the other versions. It runs only when isReady() is true and the
      // holder's world differs from the current one.
      if (NMS_V1_13_R1.isReady() && this.world != NMS_V1_13_R1.ME_13_1.getWorld(this.holder)) {
         this.world = NMS_V1_13_R1.ME_13_1.getWorld(this.holder);
      }

      super.move(moveType, dx, dy, dz);
   }

   public void a(SoundEffect sound, float volume, float pitch) {
   }

   public void checkBlockCollisions() {
   }

   public Entity teleportTo(Location location, boolean portal) {
      return this;
   }

   /**
    * Gives true for any damage source, so the entity never takes harm.
    */
   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   @Nullable
   public Entity d(int dimension) {
      return null;
   }

   public InvulnerableFakePlayer1_13R1(NMS_V1_13_R1.ME_13_1 holder, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.holder = holder;
   }

   /**
    * Fixed false result, independent of any entity state.
    */
   public boolean bm() {
      return false;
   }

   /**
    * Assigned once by the constructor and read by move to look up the world through
    * ME_13_1.getWorld.
    */
   public final NMS_V1_13_R1.ME_13_1 holder;
}
