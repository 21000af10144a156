/*
 * Builds a player entity for this server version that takes no damage, skips block collisions and
 * ignores teleport and SoundEffect calls. Its owner is an ME_13_1 object fixed when the entity is
 * constructed. move() may point the inherited world field at worldOf(owner) before delegating to
 * the superclass.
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

public class GuardedPlayer_13_1 extends EntityPlayer
{

    public void checkBlockCollisions()
    {

    }

    /**
     * Returns true whatever the source is, since the argument is not examined.
     */
    public boolean isInvulnerable(net.minecraft.server.v1_13_R1.DamageSource ds)
    {
        return true;
    }

    public boolean bm()
    {
        return false;
    }

    @Nullable
    public Entity d(int i)
    {
        return null;
    }


    public void move(EnumMoveType move, double a, double b, double c)
    {
        // Only when isReady() is false, the world is first re-synced from the owner.
        if (!NMS_V1_13_R1.isReady())
        {
            // The reference comparison leaves world untouched when it already matches; worldOf is
            // called a second time for the assignment.
            if (this.world != NMS_V1_13_R1.ME_13_1.worldOf(this.owner))
            {
                this.world = NMS_V1_13_R1.ME_13_1.worldOf(this.owner);
            }
        }
        super.move(move, a, b, c);
    }

    public void a(SoundEffect effect, float f, float f1)
    {

    }

    /**
     * Both arguments are unused; the same entity is returned.
     */
    public Entity teleportTo(Location location, boolean port)
    {
        return this;
    }


    public GuardedPlayer_13_1(NMS_V1_13_R1.ME_13_1 guard, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile,
            PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.owner = guard;
    }
    
    /**
     * Final and set once in the constructor, so an entity never changes owner.
     */
    public final NMS_V1_13_R1.ME_13_1 owner;
}
