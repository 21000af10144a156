/*
 * Makes a server player entity that reports itself invulnerable, skips block collisions and does
 * nothing in its teleport and SoundEffect overrides. Each instance is bound at construction to one
 * ME_12 owner. Before each move, the entity may reset its inherited world field to worldOf(owner),
 * then hands the movement to the superclass.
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

public class GuardedPlayer_12 extends EntityPlayer
{

    public void a(SoundEffect effect, float f, float f1)
    {

    }

    @Nullable
    public Entity b(int i)
    {
        return null;
    }


    /**
     * Ignores both arguments and returns this entity, so the caller gets the same instance back.
     */
    public Entity teleportTo(Location location, boolean portal)
    {
        return this;
    }

    public boolean bf()
    {
        return false;
    }

    /**
     * Answers true for every damage source, including null, because the parameter is never read.
     */
    public boolean isInvulnerable(net.minecraft.server.v1_12_R1.DamageSource ds)
    {
        return true;
    }

    public void checkBlockCollisions()
    {

    }


    public void move(EnumMoveType move, double a, double b, double c)
    {
        // The owner's world is copied in only while getGuards() returns null; otherwise the entity
        // moves in whatever world it already holds.
        if (me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1.getGuards() == null)
        {
            if (this.world != NMS_V1_12_R1.ME_12.worldOf(this.owner))
            {
                this.world = NMS_V1_12_R1.ME_12.worldOf(this.owner);
            }
        }

        super.move(move, a, b, c);
    }

    
    public GuardedPlayer_12(NMS_V1_12_R1.ME_12 guard, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile,
            PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.owner = guard;
    }
    
    public final NMS_V1_12_R1.ME_12 owner;
}
