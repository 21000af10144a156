/*
 * A server-side player entity bound to an owner object, with several engine callbacks overridden
 * to do nothing or to return fixed results. Block collision checks and the sound callback have
 * empty bodies, isInvulnerable returns true for every damage source, and teleportTo returns this
 * entity without moving it. Before each move, the entity's world is re-pointed to the owner's
 * world when allPreds() returns non-null, and then the normal movement logic runs.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import me.quanebex.matrix.PacketCheck;

import net.minecraft.server.v1_13_R1.DamageSource;
import net.minecraft.server.v1_13_R1.Entity;
import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.EnumMoveType;
import net.minecraft.server.v1_13_R1.MinecraftServer;
import net.minecraft.server.v1_13_R1.PlayerInteractManager;
import net.minecraft.server.v1_13_R1.SoundEffect;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;

public class NMS_V1_13_R1$ME_13_1$1 extends EntityPlayer {
    /**
     * Set once in the constructor; move reads the owner's world through the static getWorld
     * accessor using this reference.
     */
    public final NMS_V1_13_R1.ME_13_1 owner;

    public NMS_V1_13_R1$ME_13_1$1(NMS_V1_13_R1.ME_13_1 paramME_13_1, MinecraftServer server, WorldServer paramWorldServer, GameProfile profile, PlayerInteractManager paramPlayerInteractManager) {
        super(server, paramWorldServer, profile, paramPlayerInteractManager);
        this.owner = paramME_13_1;
    }

    public void checkBlockCollisions() {
    }

    public void a(SoundEffect sound, float volume, float pitch) {
    }

    @Nullable
    public Entity d(int n) {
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
        PacketCheck[] allPreds = NMS_V1_13_R1.allPreds();
        // Keep this player in its owner's world before moving
        if (allPreds != null && this.world != NMS_V1_13_R1.ME_13_1.getWorld(this.owner)) {
            this.world = NMS_V1_13_R1.ME_13_1.getWorld(this.owner);
        }
        // Runs on every call, whether or not the world was reassigned above.
        super.move(enummovetype, d0, d1, d2);
    }

    public Entity teleportTo(Location location, boolean flag) {
        return this;
    }
}
