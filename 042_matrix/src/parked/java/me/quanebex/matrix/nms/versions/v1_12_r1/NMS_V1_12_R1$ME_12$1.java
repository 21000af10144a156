/*
 * A server-side EntityPlayer that acts as the body of an ME_12 moving entity. It skips block
 * collisions, cannot be damaged, plays no sounds and ignores teleports. Before each move it aligns
 * its world with the one its owning ME_12 reports, so the move is computed in that world.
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

public class NMS_V1_12_R1$ME_12$1 extends EntityPlayer
{
    // the moving entity that owns this fake player
    public final NMS_V1_12_R1.ME_12 outer;

    public void checkBlockCollisions() {}
    
    public boolean bf()
    {
        return false;
    }

    public boolean isInvulnerable(DamageSource damagesource)
    {
        return true;
    }

    @Nullable
    public Entity b(int id)
    {
        return null;
    }

    public void a(SoundEffect soundeffect, float f, float f1) {}

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2)
    {
        if(NMS_V1_12_R1.getCache() != null)
        {
            // This runs only while NMS_V1_12_R1's cache is set, and the world field is replaced
            // only when it differs from the owner's world.
            if(world != NMS_V1_12_R1.ME_12.getWorld(outer)) world = NMS_V1_12_R1.ME_12.getWorld(outer);
        }
        super.move(enummovetype, d0, d1, d2);
    }

    /**
     * The fake player returns itself without moving, so a teleport request leaves its position
     * unchanged.
     */
    public Entity teleportTo(Location exit, boolean portal)
    {
        return this;
    }

    public NMS_V1_12_R1$ME_12$1(NMS_V1_12_R1.ME_12 outer, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.outer = outer;
    }
}
