package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

/**
 * Fake player that stays in its holder's world, plays no sound, ignores teleports and cannot be damaged.
 */
public class MovementLockedPlayer extends EntityPlayer {

    public final NMS_V1_8_R3.ME_1_8_R3 holder;

    @Override
    public void makeSound(String s, float v, float v1) {
        // no sound can be played
    }

    /**
     * The holder is fixed at construction and is used to look up the world that moves are forced
     * into.
     */
    public MovementLockedPlayer(NMS_V1_8_R3.ME_1_8_R3 holder, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.holder = holder;
    }

    @Override
    public void teleportTo(Location location, boolean b) {
        // teleports are ignored
    }

    /**
     * Here the world is reset only when getHolders() is not null; without them the move runs in the
     * current world.
     */
    @Override
    public void move(double x, double y, double z) {
        // keep the player in the holder's world before moving
        if (NMS_V1_8_R3.getHolders() != null && (this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(holder))) {
            // Moves then resolve against the holder's world, even if something else changed this
            // player's world.
            world = NMS_V1_8_R3.ME_1_8_R3.getWorld(holder);
        }

        super.move(x, y, z);
    }

    @Override
    public boolean isInvulnerable(DamageSource damageSource) {
        return true; // the player cannot be killed
    }

    /**
     * Empty, so calls to c(int) have no effect.
     */
    @Override
    public void c(int i) {
    }

    /**
     * Left empty so moves cause no block collision effects on this player.
     */
    @Override
    public void checkBlockCollisions() {
        // skip the actual block collision check
    }

}
