/*
 * Makes a player entity tied to an owner for this server version. The entity claims immunity to
 * all damage, drops sound requests given by name, and ignores teleports and block collision
 * checks. Each move may first reset the world field to the owner's world, and then it delegates
 * the bare deltas to the superclass.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1
extends EntityPlayer {
    /**
     * The owner handed to ME_1_8_R3.getWorld whenever the entity moves.
     */
    public final NMS_V1_8_R3.ME_1_8_R3 this$0;

    public void teleportTo(Location location, boolean portal) {
    }

    public NMS_V1_8_R3$ME_1_8_R3$1(NMS_V1_8_R3.ME_1_8_R3 owner, MinecraftServer minecraftServer, WorldServer worldServer, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.this$0 = owner;
    }

    @Override
    public void move(double dx, double dy, double dz) {
        // Rebinding happens only when getHolders returns null; any non-null array leaves the world
        // as it is.
        Object[] ids = NMS_V1_8_R3.getHolders();
        try {
            // keep the entity bound to its owner's world before moving
            if (ids == null && this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(this$0)) {
                this.world = NMS_V1_8_R3.ME_1_8_R3.getWorld(this$0);
            }
        }
        catch (RuntimeException runtimeException) {
            // A RuntimeException is rethrown unchanged, so super.move does not run.
            throw NMS_V1_8_R3$ME_1_8_R3$1.rethrow(runtimeException);
        }
        super.move(dx, dy, dz);
    }

    public void checkBlockCollisions() {
    }

    public void c(int dimension) {
    }

    public void makeSound(String string, float f, float f2) {
    }

    public boolean isInvulnerable(DamageSource damageSource) {
        return true;
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
