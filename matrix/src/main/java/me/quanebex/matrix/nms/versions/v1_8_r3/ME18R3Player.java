/*
 * Player entity for the 1_8_R3 server classes, tied to an owner given at construction. When
 * getHolders() returns null, each move first copies the owner's world into the entity and then
 * runs the normal movement. Teleports, c(int) and makeSound have empty bodies, every damage source
 * is refused, and block collision checks are skipped.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class ME18R3Player extends EntityPlayer {

    public final NMS_V1_8_R3.ME_1_8_R3 owner;

    public ME18R3Player(NMS_V1_8_R3.ME_1_8_R3 owner, MinecraftServer minecraftServer, WorldServer worldserver, GameProfile gameProfile, PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldserver, gameProfile, playerInteractManager);
        this.owner = owner;
    }
    @Override
    public void move(double d0, double d1, double d2) {
        boolean isDimentionLoaded = NMS_V1_8_R3.getHolders() != null;
        // Only the null case re-syncs; a non-null holder set leaves the world as it is.
        if (!isDimentionLoaded) {
            if (this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(owner)) {
                this.world = NMS_V1_8_R3.ME_1_8_R3.getWorld(owner);
            }
        }

        super.move(d0, d1, d2);
    }
    @Override
    public void teleportTo(Location location, boolean b) {

    }
    @Override
    public void c(int i) {

    }
    @Override
    public boolean isInvulnerable(DamageSource source) {
        return true;
    }
    @Override
    public void checkBlockCollisions(){

    }

    @Override
    public void makeSound(String audioclip, float f, float f1) {
    }
}
