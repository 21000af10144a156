/*
 * Makes a player entity bound to an owner for this server version. The entity reports immunity to
 * all damage, ignores sound requests and block collision checks, and answers teleport requests
 * with itself. When NMS_V1_13_R1.isReady() returns true, move first points the world field at the
 * owner's world and then passes the deltas unchanged to the superclass.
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

public class NMS_V1_13_R1$ME_13_1$1
extends EntityPlayer {
    /**
     * The owner passed to ME_13_1.getWorld each time the entity moves.
     */
    public final NMS_V1_13_R1.ME_13_1 this$0;

    public boolean isInvulnerable(DamageSource damageSource) {
        return true;
    }

    public NMS_V1_13_R1$ME_13_1$1(NMS_V1_13_R1.ME_13_1 owner, MinecraftServer minecraftServer, WorldServer worldServer, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        // This is assigned only after super(...) returns, so the field is still null during the
        // superclass constructor.
        this.this$0 = owner;
    }

    public void a(SoundEffect soundEffect, float f, float f2) {
    }

    public void checkBlockCollisions() {
    }

    @Override
    public void move(EnumMoveType enumMoveType, double dx, double dy, double dz) {
        // The world is rebound only when the adapter is ready.
        boolean ready = NMS_V1_13_R1.isReady();
        try {
            // keep the entity bound to its owner's world before moving
            if (ready && this.world != NMS_V1_13_R1.ME_13_1.getWorld(this$0)) {
                // getWorld is called a second time here rather than reusing the value from the
                // comparison.
                this.world = NMS_V1_13_R1.ME_13_1.getWorld(this$0);
            }
        }
        catch (RuntimeException runtimeException) {
            // The exception is returned as it was and rethrown, so a failure in getWorld
            // propagates and skips super.move.
            throw NMS_V1_13_R1$ME_13_1$1.rethrow(runtimeException);
        }
        // The move is passed on only after any rebinding.
        super.move(enumMoveType, dx, dy, dz);
    }

    public boolean bm() {
        return false;
    }

    @Nullable
    public Entity d(int dimension) {
        return null;
    }

    public Entity teleportTo(Location location, boolean portal) {
        // Nothing is moved, and the caller gets back this same entity.
        return this;
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
