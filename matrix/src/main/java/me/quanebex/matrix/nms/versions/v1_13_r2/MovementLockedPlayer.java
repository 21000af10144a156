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

/**
 * Fake player that stays in its holder's world, plays no sound, ignores teleports and cannot be damaged.
 */
public class MovementLockedPlayer extends EntityPlayer {

    public final NMS_V1_13_R2.ME_13_2 holder;

    /**
     * Always returns null for any dimension, so this player yields no entity for a dimension
     * change.
     */
    @Nullable
    @Override
    public Entity a(DimensionManager dimensionManager) {
        return null;
    }

    /**
     * Left empty so moves cause no block collision effects on this player.
     */
    @Override
    public void checkBlockCollisions() {
        // skip the actual block collision check
    }

    @Override
    public void a(SoundEffect soundEffect, float v, float v1) {
        //No sound can be played
    }

    /**
     * The holder is fixed at construction and is used to look up the world that moves are forced
     * into.
     */
    public MovementLockedPlayer(NMS_V1_13_R2.ME_13_2 holder, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.holder = holder;
    }

    /**
     * Always false.
     */
    @Override
    public boolean bm() {
        return false;
    }

    /**
     * Returning this without moving keeps the position under the holder's control.
     */
    @Override
    public Entity teleportTo(Location location, boolean b) {
        return this;
    }

    /**
     * The world is compared through getWorldServer() here, but the world field is what gets reset;
     * this happens only when isReady() returns false.
     */
    @Override
    public void move(EnumMoveType moveType, double x, double y, double z) {
        // keep the player in the holder's world before moving
        if (!NMS_V1_13_R2.isReady() && (this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(holder))) {
            // Moves then resolve against the holder's world, even if something else changed this
            // player's world.
            world = NMS_V1_13_R2.ME_13_2.getWorld(holder);
        }

        super.move(moveType, x, y, z);
    }

    @Override
    public boolean isInvulnerable(DamageSource damageSource) {
        return true; // the player cannot be killed
    }

}
