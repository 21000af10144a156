/*
 * Player entity on the server side for the 1.8 server code, bound to an ME_1_8_R3 owner, so the
 * server's movement code can move it. It takes no damage, plays no sounds, skips block collision
 * callbacks, and turns dimension changes and teleports into no-ops. Before a move it may return to
 * the owner's world.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import me.quanebex.matrix.nms.versions.v1_8_r3.NMS_V1_8_R3.ME_1_8_R3;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer {
   /**
    * The owner whose world, through ME_1_8_R3.worldOf, the entity is put back into.
    */
   public final ME_1_8_R3 owner;

   public NMS_V1_8_R3$ME_1_8_R3$1(ME_1_8_R3 owner, MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, world, profile, interactManager);
      this.owner = owner;
   }

   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public void checkBlockCollisions() {
   }

   public void makeSound(String sound, float volume, float pitch) {
   }

   public void c(int dimension) {
   }

   /**
    * The body is empty and the method returns void, so a teleport neither moves the entity nor
    * returns it.
    */
   public void teleportTo(Location location, boolean portal) {
   }

   /**
    * This move takes three deltas and no move type. The world is reassigned only when
    * NMS_V1_8_R3.getState() returns null.
    */
   @Override
   public void move(double dx, double dy, double dz) {
      // keep the entity bound to its owner's world before moving
      if(NMS_V1_8_R3.getState() == null && this.world != ME_1_8_R3.worldOf(this.owner)) {
         this.world = ME_1_8_R3.worldOf(this.owner);
      }

      super.move(dx, dy, dz);
   }
}
