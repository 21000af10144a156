/*
 * A server-side EntityPlayer that acts as the body of an ME_13_1 moving entity. It skips block
 * collisions, is invulnerable to every damage source, plays no sounds and ignores teleports. Each
 * move first brings its world in line with the owner's world, so the move is computed in that
 * world.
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
    // the moving entity that owns this fake player
    public final NMS_V1_13_R1.ME_13_1 outer;

    public boolean bm()
    {
        return false;
    }

    public void a(SoundEffect soundeffect, float f, float f1) {}

    @Nullable
    public Entity d(int id)
    {
        return null;
    }

    public void checkBlockCollisions() {}

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2)
    {
        if(NMS_V1_13_R1.getCache() != null)
        {
            // This applies only while NMS_V1_13_R1's cache is set, and the world field is
            // reassigned only when it differs from the owner's world.
            if(world != NMS_V1_13_R1.ME_13_1.getWorld(outer)) world = NMS_V1_13_R1.ME_13_1.getWorld(outer);
        }
        super.move(enummovetype, d0, d1, d2);
    }

    /**
     * The fake player returns itself and changes nothing, so it stays where it is.
     */
    public Entity teleportTo(Location exit, boolean portal)
    {
        return this;
    }

    public boolean isInvulnerable(DamageSource damagesource)
    {
        return true;
    }

    public NMS_V1_13_R1$ME_13_1$1(NMS_V1_13_R1.ME_13_1 outer, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.outer = outer;
    }
}
