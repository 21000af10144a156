/*
 * Subclasses the 1.12 EntityPlayer for an NMS_V1_12_R1.ME_12 owner and overrides its hooks. The
 * entity takes no damage, plays no sounds, runs no block collision callbacks, and returns itself
 * from teleportTo without changing worlds. Unless NMS_V1_12_R1.isUnflagged() is true, move first
 * points the entity at the owner's world and then runs the inherited movement code.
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

public class NMS_V1_12_R1$ME_12$1 extends EntityPlayer {
    public final NMS_V1_12_R1.ME_12 owner;

    public NMS_V1_12_R1$ME_12$1(NMS_V1_12_R1.ME_12 owner, MinecraftServer minecraftserver, WorldServer world, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(minecraftserver, world, gameprofile, playerinteractmanager);
        this.owner = owner;
    }

    /**
     * Left empty, so movement never triggers block collision effects.
     */
    public void checkBlockCollisions() {
    }

    @Nullable
    public Entity b(int i) {
        return null;
    }

    public boolean bf() {
        return false;
    }

    /**
     * Returns this without relocating, so portal exits leave the entity where it is.
     */
    public Entity teleportTo(Location exit, boolean portal) {
        return this;
    }
    /**
     * Returning true for every source makes the entity ignore all damage.
     */
    public boolean isInvulnerable(DamageSource source) {
        return true;
    }

    public void a(SoundEffect soundeffect, float f, float f1) {
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
        // Syncing the world before super.move means the inherited movement runs against the
        // owner's current world.
        if (!NMS_V1_12_R1.isUnflagged() && this.world != NMS_V1_12_R1.ME_12.getWorld(this.owner)) {
            this.world = NMS_V1_12_R1.ME_12.getWorld(this.owner);
        }

        super.move(enummovetype, d0, d1, d2);
    }
}
