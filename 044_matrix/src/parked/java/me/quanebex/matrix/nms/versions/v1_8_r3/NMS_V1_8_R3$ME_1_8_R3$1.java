/*
 * This is a player entity for the 1.8 R3 server build, tied to an owner. Collision checks, sound
 * playback and c(int) have empty bodies, isInvulnerable returns true for every damage source, and
 * teleportTo does nothing. Its move override keeps the world field matched to the owner's world
 * whenever listPreds() returns non-null, and then runs the normal movement.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer {
    public final NMS_V1_8_R3.ME_1_8_R3 owner;

    public NMS_V1_8_R3$ME_1_8_R3$1(NMS_V1_8_R3.ME_1_8_R3 paramME_1_8_R3, MinecraftServer mcserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(mcserver, worldserver, gameprofile, playerinteractmanager);
        this.owner = paramME_1_8_R3;
    }

    public void checkBlockCollisions() {
    }

    public void makeSound(String s, float f, float f1) {
    }


    public boolean isInvulnerable(DamageSource damagesource) {
        return true;
    }

    public void c(int i) {
    }

    @Override
    public void move(double d0, double d1, double d2) {
        String[] listPreds = NMS_V1_8_R3.listPreds();
        // Keep this player in its owner's world before moving
        if (listPreds != null && this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(this.owner)) {
            this.world = NMS_V1_8_R3.ME_1_8_R3.getWorld(this.owner);
        }
        super.move(d0, d1, d2);
    }

    /**
     * Returns void in this build, unlike the 1.13 variants, and its empty body leaves the entity
     * where it is.
     */
    public void teleportTo(Location location, boolean flag) {
    }
}
