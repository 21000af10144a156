/*
 * Defines a server-side player entity that takes no damage and ignores teleports, block-collision
 * checks, sounds and calls to c. Before each move it rebinds itself to the world held by its
 * enclosing ME_1_8_R3 instance. The constructor stores that outer instance, then passes the
 * server, world, profile and interaction manager to EntityPlayer.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import me.quanebex.matrix.BaseCheck;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer
{
    public final NMS_V1_8_R3.ME_1_8_R3 this$0;
    
    /**
     * Returning true for every damage source means no damage is ever applied.
     */
    public boolean isInvulnerable(final DamageSource damageSource) {
        return true;
    }
    
    /**
     * The empty body leaves the position unchanged whatever the target or force flag.
     */
    public void teleportTo(final Location location, final boolean force) {
    }
    
    public NMS_V1_8_R3$ME_1_8_R3$1(final NMS_V1_8_R3.ME_1_8_R3 this$0, final MinecraftServer server, final WorldServer world, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
        this.this$0 = this$0;
        super(server, world, gameProfile, playerInteractManager);
    }
    
    public void checkBlockCollisions() {
    }
    
    @Override
    public void move(final double x, final double y, final double z) {
        // The rebinding only happens when getChecks returns non-null; with null, the move runs in
        // whatever world is currently set.
        final BaseCheck[] checks = NMS_V1_8_R3.getChecks();
        // Keep the entity bound to the owner's world before moving
        if (checks != null && this.world != NMS_V1_8_R3.ME_1_8_R3.getWorldServer(this.this$0)) {
            this.world = NMS_V1_8_R3.ME_1_8_R3.getWorldServer(this.this$0);
        }
        // Runs after the world swap, so the movement is resolved in the owner's world.
        super.move(x, y, z);
    }
    
    public void makeSound(final String sound, final float volume, final float pitch) {
    }
    
    public void c(final int value) {
    }
}
