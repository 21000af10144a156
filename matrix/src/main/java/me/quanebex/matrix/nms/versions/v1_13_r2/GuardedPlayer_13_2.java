/*
 * Defines a player entity for this server version that is invulnerable to every damage source,
 * skips block collisions and does nothing in its teleport and SoundEffect overrides. Its
 * a(DimensionManager) override returns null. The entity keeps the ME_13_2 owner it was built with.
 * move() may align the world field with that owner before the superclass applies the movement.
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

public class GuardedPlayer_13_2 extends EntityPlayer
{

    public boolean bm()
    {
        return false;
    }

    public boolean isInvulnerable(net.minecraft.server.v1_13_R2.DamageSource source)
    {
        return true;
    }

    public void checkBlockCollisions()
    {

    }

    /**
     * Returns null for any argument, without reading it.
     */
    @Nullable
    public Entity a(DimensionManager dim)
    {
        return null;
    }

    public void a(SoundEffect effect, float f, float f1)
    {

    }

    public Entity teleportTo(Location location, boolean portal)
    {
        return this;
    }


    public void move(EnumMoveType move, double a, double b, double c)
    {
        // Only while isReady() is false, the world is aligned with the owner's world.
        if (!NMS_V1_13_R2.isReady())
        {
            // The check reads getWorldServer(), while the assignment writes the inherited world
            // field directly.
            if (this.getWorldServer() != NMS_V1_13_R2.ME_13_2.worldOf(this.owner))
            {
                this.world = NMS_V1_13_R2.ME_13_2.worldOf(this.owner);
            }
        }
        super.move(move, a, b, c);
    }


    public GuardedPlayer_13_2(NMS_V1_13_R2.ME_13_2 guard, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile,
            PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        // The owner is assigned only after the superclass constructor returns, and is final from
        // then on.
        this.owner = guard;
    }
    
    public final NMS_V1_13_R2.ME_13_2 owner;
}
