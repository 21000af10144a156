/*
 * A server-side EntityPlayer that acts as the body of an ME_13_2 moving entity. It skips block
 * collisions, cannot be damaged, plays no sounds and answers both teleportTo and the
 * dimension-based a with no actual move. Before each move it resets its world to the owner's
 * world, so the move is computed there.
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
    // the moving entity that owns this fake player
    public final NMS_V1_13_R2.ME_13_2 outer;

    public void checkBlockCollisions() {}

    public boolean isInvulnerable(DamageSource damagesource)
    {
        return true;
    }

    public void a(SoundEffect soundeffect, float f, float f1) {}

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2)
    {
        // The current world is read through getWorldServer, and the world field is replaced only
        // while NMS_V1_13_R2's cache is set and the two worlds differ.
        if(NMS_V1_13_R2.getCache() != null && getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(outer)) world = NMS_V1_13_R2.ME_13_2.getWorld(outer);
        super.move(enummovetype, d0, d1, d2);
    }

    /**
     * The fake player returns itself without moving, so its position is unchanged.
     */
    public Entity teleportTo(Location exit, boolean portal)
    {
        return this;
    }

    @Nullable
    public Entity a(DimensionManager dimensionmanager)
    {
        // This always returns null and moves nothing for any dimension passed in.
        return null;
    }

    public boolean bm()
    {
        return false;
    }

    public NMS_V1_13_R2$ME_13_2$1(NMS_V1_13_R2.ME_13_2 outer, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.outer = outer;
    }
}
