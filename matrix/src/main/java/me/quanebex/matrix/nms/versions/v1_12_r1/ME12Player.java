/*
 * Server-side player entity tied to an owner object passed at construction. Before each movement
 * it copies the owner's world into this entity, provided getGuards() returns non-null, and then
 * runs the normal movement code. Teleport requests return the entity unchanged, every damage check
 * reports invulnerable, block collision checks do nothing, and the remaining overrides ignore
 * their arguments and return null, false or nothing.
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

public class ME12Player extends EntityPlayer {
    public final NMS_V1_12_R1.ME_12 owner;

    public ME12Player(NMS_V1_12_R1.ME_12 owner, MinecraftServer minecraftServer, WorldServer worldServer, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.owner = owner;
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
        // A null result skips the re-sync, so the entity keeps its current world.
        if (NMS_V1_12_R1.getGuards() != null) {
            if (this.world != NMS_V1_12_R1.ME_12.getWorld(this.owner)) {
                this.world = NMS_V1_12_R1.ME_12.getWorld(this.owner);
            }
        }
        super.move(enummovetype, d0, d1, d2);
    }

    @Override
    public Entity teleportTo(Location dimension, boolean isPortal) {
        // Returns itself without calling super, so no relocation happens.
        return this;
    }

    @Override
    public void a(SoundEffect soundeffect, float f, float f1) {
    }

    @Override
    public boolean isInvulnerable(DamageSource source) {
        return true;
    }
    @Override
    public void checkBlockCollisions(){

    }

    @Nullable
    @Override
    public Entity b(int i) {
        return null;
    }

    @Override
    public boolean bf() {
        return false;
    }
}
