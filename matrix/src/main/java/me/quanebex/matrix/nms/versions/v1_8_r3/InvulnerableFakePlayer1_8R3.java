/*
 * Defines an invulnerable server-side player for this older server version, bound to a holder
 * passed in at construction. Here move takes only the three deltas. It may set the world field
 * from ME_1_8_R3.getWorld for the holder before the base class moves the entity. The dimension
 * method c, collision checks, teleportTo and makeSound all do nothing. Every damage source is
 * refused.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class InvulnerableFakePlayer1_8R3 extends EntityPlayer {
   public void c(int dimension) {
   }

   public void checkBlockCollisions() {
   }

   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public InvulnerableFakePlayer1_8R3(NMS_V1_8_R3.ME_1_8_R3 holder, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.holder = holder;
   }

   // Keeps the fake player in its owner's world before moving
   @Override
   public void move(double dx, double dy, double dz) {
      // Unlike the 1.12 and 1.13 R1 forms, this resync runs when getHolders() is null.
      if (NMS_V1_8_R3.getHolders() == null && this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(this.holder)) {
         this.world = NMS_V1_8_R3.ME_1_8_R3.getWorld(this.holder);
      }

      super.move(dx, dy, dz);
   }

   /**
    * Returns void in this version and is empty, so the entity stays where it is.
    */
   public void teleportTo(Location location, boolean portal) {
   }

   public void makeSound(String sound, float volume, float pitch) {
   }

   /**
    * Fixed by the constructor; move uses it for each world lookup.
    */
   public final NMS_V1_8_R3.ME_1_8_R3 holder;
}
