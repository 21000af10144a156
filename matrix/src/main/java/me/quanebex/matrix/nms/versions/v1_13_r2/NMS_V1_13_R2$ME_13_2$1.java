/*
 * Makes a player entity tied to an owner object. It claims immunity to all damage, ignores sound
 * requests and block collision checks, and answers a teleport with itself. Before each move it
 * compares its world with the one the owner reports, reassigns the world when the gate allows it,
 * and only then lets the superclass perform the move.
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

public class NMS_V1_13_R2$ME_13_2$1
extends EntityPlayer {
    /**
     * Final and set in the constructor, and move reads the owner's world through it.
     */
    public final NMS_V1_13_R2.ME_13_2 this$0;

    public boolean bm() {
        return false;
    }

    public Entity teleportTo(Location location, boolean portal) {
        return this;
    }

    @Override
    public void move(EnumMoveType enumMoveType, double dx, double dy, double dz) {
        // Unlike the neighbouring versions, the world is rebound here only when the adapter is not ready.
        boolean state = NMS_V1_13_R2.isNotReady();
        try {
            // keep the entity bound to its owner's world before moving
            if (state && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(this$0)) {
                this.world = NMS_V1_13_R2.ME_13_2.getWorld(this$0);
            }
        }
        catch (RuntimeException runtimeException) {
            // rethrow hands back the same exception, so an error from getWorld reaches the caller
            // and the superclass move is skipped.
            throw NMS_V1_13_R2$ME_13_2$1.rethrow(runtimeException);
        }
        // Any rebinding has already happened here, so the movement is applied in the owner's
        // world.
        super.move(enumMoveType, dx, dy, dz);
    }

    public NMS_V1_13_R2$ME_13_2$1(NMS_V1_13_R2.ME_13_2 owner, MinecraftServer minecraftServer, WorldServer worldServer, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.this$0 = owner;
    }

    @Nullable
    public Entity a(DimensionManager dimensionManager) {
        return null;
    }

    public boolean isInvulnerable(DamageSource damageSource) {
        // The damage source is not inspected, so the result is true for any input.
        return true;
    }

    public void checkBlockCollisions() {
    }

    public void a(SoundEffect soundEffect, float f, float f2) {
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
