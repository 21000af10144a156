/*
 * Builds a server player entity bound to an owning ME_12 that takes no damage, plays no sounds,
 * skips block collisions and ignores teleports. The final parent field is set after EntityPlayer's
 * constructor runs, and move reads it to pull the entity into the parent's world before normal
 * movement.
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
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

public class NMS_V1_12_R1$ME_12$1 extends EntityPlayer
{
    public final NMS_V1_12_R1.ME_12 parent;

    public boolean bf() {
        return false;
    }
    
    public void move(final EnumMoveType moveType, final double n, final double n2, final double n3) {
        // Keep the player in the owner's world before moving
        if (NMS_V1_12_R1.getFlag() == 0 && this.world != NMS_V1_12_R1.ME_12.getWorld(this.parent)) {
            this.world = NMS_V1_12_R1.ME_12.getWorld(this.parent);
        }
        super.move(moveType, n, n2, n3);
    }
    
    @Nullable
    public Entity b(final int n) {
        return null;
    }
    
    public boolean isInvulnerable(final DamageSource damageSource) {
        // True for every damage source.
        return true;
    }
    
    public CraftEntity getBukkitEntity() {
        return super.getBukkitEntity();
    }
    
    public void a(final SoundEffect soundEffect, final float n, final float n2) {
    }
    
    /**
     * Empty, so block collision handling never runs for this entity.
     */
    public void checkBlockCollisions() {
    }
    
    public NMS_V1_12_R1$ME_12$1(final NMS_V1_12_R1.ME_12 parent, final MinecraftServer minecraftServer, final WorldServer worldServer, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.parent = parent;
    }
    
    public Entity teleportTo(final Location location, final boolean b) {
        // Returns this without touching the location, so the entity stays put.
        return this;
    }
}
