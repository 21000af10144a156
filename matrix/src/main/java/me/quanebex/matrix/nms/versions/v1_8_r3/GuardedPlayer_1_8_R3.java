/*
 * Provides a player entity for this server version that always reports invulnerability, skips
 * block collisions and ignores teleport, sound and c(int) calls. It is built around one ME_1_8_R3
 * owner. move() takes three doubles here; before delegating, it may copy worldOf(owner) into the
 * inherited world field.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class GuardedPlayer_1_8_R3 extends EntityPlayer
{


    public void checkBlockCollisions()
    {

    }

    /**
     * Empty override; the slot argument is discarded.
     */
    public void c(int slot)
    {

    }

    /**
     * Returns void here and does nothing, so no entity is handed back to the caller.
     */
    public void teleportTo(Location location, boolean flag)
    {

    }

    public void move(double x, double y, double z)
    {
        // Here the re-sync runs when getHolders() is non-null.
        if (NMS_V1_8_R3.getHolders() != null)
        {
            if (this.world != NMS_V1_8_R3.ME_1_8_R3.worldOf(this.owner))
            {
                this.world = NMS_V1_8_R3.ME_1_8_R3.worldOf(this.owner);
            }
        }
        super.move(x, y, z);
    }

    /**
     * Takes the sound as a String in this version; the body is empty.
     */
    public void makeSound(String s, float f, float f1)
    {

    }

    public boolean isInvulnerable(DamageSource damagesource)
    {
        return true;
    }


    public GuardedPlayer_1_8_R3(NMS_V1_8_R3.ME_1_8_R3 guard, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile,
            PlayerInteractManager playerinteractmanager)
    {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.owner = guard;
    }
    
    /**
     * Final and assigned once in the constructor.
     */
    public final NMS_V1_8_R3.ME_1_8_R3 owner;
}
