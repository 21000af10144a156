/*
 * This is the same kind of owner-bound player entity for the 1.13 R2 server build. Its collision
 * and sound callbacks have empty bodies, a(DimensionManager) returns null, isInvulnerable always
 * returns true, and teleportTo returns this entity without moving it. Before each move, it
 * compares getWorldServer() with the owner's world, and when allPreds() is true and the two
 * differ, it assigns the owner's world to the world field.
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

public class NMS_V1_13_R2$ME_13_2$1 extends EntityPlayer {
    public final NMS_V1_13_R2.ME_13_2 owner;

    public NMS_V1_13_R2$ME_13_2$1(NMS_V1_13_R2.ME_13_2 paramME_13_2, MinecraftServer server, WorldServer paramWorldServer, GameProfile profile, PlayerInteractManager paramPlayerInteractManager) {
        super(server, paramWorldServer, profile, paramPlayerInteractManager);
        this.owner = paramME_13_2;
    }

    public void checkBlockCollisions() {
    }

    public void a(SoundEffect sound, float volume, float pitch) {
    }

    @Nullable
    public Entity a(DimensionManager dimensionmanager) {
        return null;
    }

    public boolean isInvulnerable(DamageSource damagesource) {
        return true;
    }

    public boolean bm() {
        return false;
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
        // The boolean is folded into 1 or 0, so the check below runs only when allPreds() returned
        // true.
        int allPreds = NMS_V1_13_R2.allPreds() ? 1 : 0;
        // Keep this player in its owner's world before moving
        if (allPreds != 0 && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(this.owner)) {
            this.world = NMS_V1_13_R2.ME_13_2.getWorld(this.owner);
        }
        super.move(enummovetype, d0, d1, d2);
    }

    public Entity teleportTo(Location location, boolean flag) {
        // Hands back this same object, so the caller gets the entity itself and its position is
        // left unchanged.
        return this;
    }
}
