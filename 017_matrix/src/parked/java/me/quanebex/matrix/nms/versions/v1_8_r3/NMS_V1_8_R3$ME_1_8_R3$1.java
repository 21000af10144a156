/*
 * Builds a server player entity tied to an owning ME_1_8_R3 that cannot be damaged, makes no
 * sound, skips block collisions and ignores teleports. move uses the final parent field, set after
 * EntityPlayer's constructor, to realign the world before the superclass applies the three-axis
 * motion.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer
{
    public final NMS_V1_8_R3.ME_1_8_R3 parent;

    public boolean isInvulnerable(final DamageSource damageSource) {
        return true;
    }
    
    public void move(final double n, final double n2, final double n3) {
        // Keep the player in the owner's world before moving
        if (NMS_V1_8_R3.getFlags() == null && this.world != NMS_V1_8_R3.ME_1_8_R3.getWorld(this.parent)) {
            this.world = NMS_V1_8_R3.ME_1_8_R3.getWorld(this.parent);
        }
        super.move(n, n2, n3);
    }
    
    public NMS_V1_8_R3$ME_1_8_R3$1(final NMS_V1_8_R3.ME_1_8_R3 parent, final MinecraftServer minecraftServer, final WorldServer worldServer, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
        super(minecraftServer, worldServer, gameProfile, playerInteractManager);
        this.parent = parent;
    }
    
    public void c(final int n) {
    }
    
    public void checkBlockCollisions() {
    }
    
    public void makeSound(final String s, final float n, final float n2) {
    }
    
    /**
     * Empty body, so teleport requests never change the entity's location.
     */
    public void teleportTo(final Location location, final boolean b) {
    }
}
