/*
 * Server-side player entity bound to an owner given at construction. Each move may first replace
 * its world with the owner's world, then falls through to the standard movement. Teleports hand
 * back the same entity without moving it, every damage source is refused, block collision checks
 * are empty, and the other overrides either do nothing or return false or null.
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

public class ME131Player extends EntityPlayer{
    public final NMS_V1_13_R1.ME_13_1 owner;

    public ME131Player(NMS_V1_13_R1.ME_13_1 owner, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameprofile, PlayerInteractManager playerinteractmanager) {
        super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
        this.owner = owner;
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2){
        
        // Unlike other versions, the world is re-synced here only when isReady() returns false.
        if (!NMS_V1_13_R1.isReady()){
            if (this.world != NMS_V1_13_R1.ME_13_1.getWorld(this.owner)) {
                this.world = NMS_V1_13_R1.ME_13_1.getWorld(this.owner);
            }
        }
        // Always reached, re-synced or not, so movement uses whatever world is set at this point.
        super.move(enummovetype,d0,d1,d2);
    }
    @Override
    public Entity teleportTo(Location dimension, boolean isPortal){
        return this;
    }
    @Override
    public void a(SoundEffect soundeffect, float f, float f1){
    }

    @Override
    public boolean isInvulnerable(DamageSource source){
        return true;
    }
    @Override
    public boolean bm(){
        return false;
    }
    @Override
    public void checkBlockCollisions(){

    }

    @Nullable
    @Override
    public Entity d(int i){
        // Never yields an entity; the @Nullable marks null as an expected result.
        return null;
    }
}
