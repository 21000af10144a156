/*
 * Builds a server player entity tied to an owning ME_13_2 that is invulnerable, silent, free of
 * block collisions and unaffected by teleports. Its final parent field is filled after
 * EntityPlayer's constructor and feeds move, which may reassign the world before the superclass
 * applies the motion.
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

public class NMS_V1_13_R2$ME_13_2$1 extends EntityPlayer
{
    public final NMS_V1_13_R2.ME_13_2 parent;

    public boolean bm() {
        return false;
    }

    @Override
    public void move(final EnumMoveType enumMoveType, final double n, final double n2, final double n3) {
        // Keep the player in the owner's world before moving
        if (NMS_V1_13_R2.getTag() == null && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(this.parent)) {
            this.world = NMS_V1_13_R2.ME_13_2.getWorld(this.parent);
        }
        super.move(enumMoveType, n, n2, n3);
    }

    @Nullable
    public Entity a(final DimensionManager dimensionManager) {
        // Returns null for any dimension argument.
        return null;
    }

    public NMS_V1_13_R2$ME_13_2$1(final NMS_V1_13_R2.ME_13_2 parent, final MinecraftServer minecraftServer, final WorldServer worldServer, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.parent = parent;
    }

    public void a(final SoundEffect soundEffect, final float n, final float n2) {
    }

    public Entity teleportTo(final Location location, final boolean b) {
        // Hands back this unchanged, leaving the entity's location as it was.
        return this;
    }

    public void checkBlockCollisions() {
    }

    public boolean isInvulnerable(final DamageSource damageSource) {
        return true;
    }
}
