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

/**
 * Fake player that stays in its holder's world, plays no sound, ignores teleports and cannot be damaged.
 */
public class MovementLockedPlayer extends EntityPlayer {

    public final NMS_V1_12_R1.ME_12 holder;

    public void a(SoundEffect soundEffect, float v, float v1) {
        // no sound can be played
    }

    /**
     * The holder is fixed at construction and is used to look up the world that moves are forced
     * into.
     */
    public MovementLockedPlayer(NMS_V1_12_R1.ME_12 holder, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.holder = holder;
    }

    /**
     * Always false.
     */
    @Override
    public boolean bf() {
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
     * The world is reset only when getGuards() returns null; otherwise the move runs in whatever
     * world the player is in.
     */
    @Override
    public void move(EnumMoveType moveType, double x, double y, double z) {
        // keep the player in the holder's world before moving
        if (NMS_V1_12_R1.getGuards() == null && (this.world != NMS_V1_12_R1.ME_12.getWorld(holder))) {
            // Moves then resolve against the holder's world, even if something else changed this
            // player's world.
            world = NMS_V1_12_R1.ME_12.getWorld(holder);
        }

        super.move(moveType, x, y, z);
    }

    @Override
    public boolean isInvulnerable(DamageSource damageSource) {
        return true; // the player cannot be killed
    }

    /**
     * Always returns null.
     */
    @Nullable
    @Override
    public Entity b(int i) {
        return null;
    }

    /**
     * Left empty so moves cause no block collision effects on this player.
     */
    @Override
    public void checkBlockCollisions() {
        // skip the actual block collision check
    }

}
