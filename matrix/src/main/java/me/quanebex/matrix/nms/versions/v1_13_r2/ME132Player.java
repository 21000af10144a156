/*
 * Player entity for the 1_13_R2 server classes, linked to an owner fixed at construction. Movement
 * can pull the owner's world into this entity before delegating to the normal move logic.
 * Teleports return the entity itself untouched, it is invulnerable to every damage source, block
 * collision checks do nothing, and the remaining overrides discard their arguments and return
 * null, false or nothing.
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

public class ME132Player extends EntityPlayer {

    public final NMS_V1_13_R2.ME_13_2 owner;

    public ME132Player(NMS_V1_13_R2.ME_13_2 owner, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {

        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        // Final reference that move passes to getWorld on every call.
        this.owner = owner;
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2){
        // Re-sync runs only when isReady() is true; the comparison uses getWorldServer() while
        // the assignment writes the world field.
        if (NMS_V1_13_R2.isReady()){
            if (this.getWorldServer() != NMS_V1_13_R2.ME_13_2.getWorld(this.owner)) {
                this.world = NMS_V1_13_R2.ME_13_2.getWorld(this.owner);
            }
        }
        super.move(enummovetype,d0,d1,d2);
    }

    @Override
    public Entity teleportTo(Location dimension, boolean isPortal){
        // Returns this instead of calling super, so the position is left unchanged.
        return this;
    }

    @Override
    public void a(SoundEffect soundeffect, float f, float f1){
    }

    @Override
    public boolean isInvulnerable(DamageSource source){
        return true;
    }

    @Nullable
    @Override
    public Entity a(DimensionManager dimensionManager) {
        // The DimensionManager argument is ignored and no entity is produced.
        return null;
    }

    @Override
    public boolean bm(){
        return false;
    }

    @Override
    public void checkBlockCollisions(){

    }
}
