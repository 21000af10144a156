/*
 * Builds a server-side player entity that is invulnerable, makes no sounds, skips block collision
 * checks and drops teleport calls. The constructor forwards its arguments to EntityPlayer and
 * keeps the ME_1_8_R3 object. Before each move, the world field is reset to that object's world,
 * but only while getChecks returns a non-null array.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import me.quanebex.matrix.Check;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer {
   public final NMS_V1_8_R3.ME_1_8_R3 val$me;

   public NMS_V1_8_R3$ME_1_8_R3$1(final NMS_V1_8_R3.ME_1_8_R3 me, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
      super(server, worldServer, profile, interactManager);
      this.val$me = me;
   }

   @Override
   public void move(double x, double y, double z) {
      // Only null versus non-null is tested; the Check entries themselves are never read here.
      Check[] checks = NMS_V1_8_R3.getChecks();
      // Move the entity back into the owner's world before moving it
      if (checks != null && this.world != NMS_V1_8_R3.ME_1_8_R3.worldOf(this.val$me)) {
         this.world = NMS_V1_8_R3.ME_1_8_R3.worldOf(this.val$me);
      }

      // This runs after the reset, so the move happens in the owner's world.
      super.move(x, y, z);
   }

   public void makeSound(String sound, float volume, float pitch) {
   }

   /**
    * An empty body, so teleports leave the entity's position unchanged.
    */
   public void teleportTo(Location location, boolean flag) {
   }

   public boolean isInvulnerable(DamageSource source) {
      return true;
   }

   public void c(int dimension) {
   }

   public void checkBlockCollisions() {
   }
}
