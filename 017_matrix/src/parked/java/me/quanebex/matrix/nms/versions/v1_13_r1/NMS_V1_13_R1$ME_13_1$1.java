/*
 * Builds a server player entity bound to an owning ME_13_1 that cannot be damaged, stays silent,
 * skips block collisions and ignores teleports. move reads the final parent field, assigned after
 * EntityPlayer's constructor, to realign the entity's world before handing the motion to the
 * superclass.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.server.v1_13_R1.DamageSource;
import net.minecraft.server.v1_13_R1.Entity;
import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.EnumMoveType;
import net.minecraft.server.v1_13_R1.MinecraftServer;
import net.minecraft.server.v1_13_R1.PlayerInteractManager;
import net.minecraft.server.v1_13_R1.SoundEffect;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;

public class NMS_V1_13_R1$ME_13_1$1 extends EntityPlayer
{
    public final NMS_V1_13_R1.ME_13_1 parent;

    @Nullable
    public Entity d(final int n) {
        return null;
    }
    
    public void move(final EnumMoveType enumMoveType, final double n, final double n2, final double n3) {
        // Keep the player in the owner's world before moving
        if (NMS_V1_13_R1.getFlags() != null && this.world != NMS_V1_13_R1.ME_13_1.getWorld(this.parent)) {
            this.world = NMS_V1_13_R1.ME_13_1.getWorld(this.parent);
        }
        super.move(enumMoveType, n, n2, n3);
    }
    
    public Entity teleportTo(final Location location, final boolean b) {
        // Returns this without moving it, so teleport requests leave the location unchanged.
        return this;
    }
    
    public void checkBlockCollisions() {
    }
    
    public boolean isInvulnerable(final DamageSource damageSource) {
        // Every damage source is rejected by returning true.
        return true;
    }
    
    public NMS_V1_13_R1$ME_13_1$1(final NMS_V1_13_R1.ME_13_1 parent, final MinecraftServer minecraftServer, final WorldServer worldServer, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.parent = parent;
    }
    
    public void a(final SoundEffect soundEffect, final float n, final float n2) {
    }
    
    public boolean bm() {
        return false;
    }
}
