/*
 * Makes a server-side player entity tied to an owner object. It reports itself immune to every
 * damage source, ignores sound requests, answers teleport requests with itself and does nothing
 * when block collisions are checked. Before each move it may switch its world field to the world
 * the owner reports, and then it hands the move to the superclass.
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

public class NMS_V1_12_R1$ME_12$1
extends EntityPlayer {
    /**
     * This field is final, so the owner cannot change after construction, and move passes it to
     * ME_12.getWorld on every call.
     */
    public final NMS_V1_12_R1.ME_12 this$0;

    public boolean isInvulnerable(DamageSource damageSource) {
        // Every damage source, including null, gets the same answer.
        return true;
    }

    public void a(SoundEffect soundeffect, float f, float f1) {
    }

    @Override
    public void move(EnumMoveType enumMoveType, double dx, double dy, double dz) {
        // A non-null result from getGuards turns on the world check below; with null, the entity
        // moves in whatever world it already holds.
        Object[] state = NMS_V1_12_R1.getGuards();
        try {
            // keep the entity bound to its owner's world before moving
            if (state != null && this.world != NMS_V1_12_R1.ME_12.getWorld(this$0)) {
                this.world = NMS_V1_12_R1.ME_12.getWorld(this$0);
            }
        }
        catch (RuntimeException runtimeException) {
            // rethrow returns its argument, so a RuntimeException from getWorld reaches the caller
            // unchanged and super.move is not run.
            throw NMS_V1_12_R1$ME_12$1.rethrow(runtimeException);
        }
        // This runs after the rebinding, so the move happens in the owner's world.
        super.move(enumMoveType, dx, dy, dz);
    }

    public Entity teleportTo(Location location, boolean portal) {
        // The location is ignored and the entity's position is left as it is.
        return this;
    }

    @Nullable
    public Entity b(int dimension) {
        return null;
    }

    public boolean bf() {
        return false;
    }

    public void checkBlockCollisions() {
    }

    /**
     * The owner is stored once super(...) returns; move reads its world.
     */
    public NMS_V1_12_R1$ME_12$1(NMS_V1_12_R1.ME_12 owner, MinecraftServer minecraftServer, WorldServer worldServer, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.this$0 = owner;
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
