/*
 * A server player entity for this version that is invulnerable, stays put on teleport, and ignores
 * block collisions and one sound call. It keeps the ME_13_1 object it was built with, and when
 * NMS_V1_13_R1.isReady is false it adopts that object's world before running the normal move.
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

public class GuardedPlayer extends EntityPlayer {

    /*
        Variables
     */
    private final NMS_V1_13_R1.ME_13_1 outer;

    /*
        Constructors
     */

    public GuardedPlayer(final NMS_V1_13_R1.ME_13_1 outer,
                         final MinecraftServer minecraftserver,
                         final WorldServer worldserver,
                         final GameProfile gameProfile,
                         final PlayerInteractManager object) {
        super(minecraftserver, worldserver, gameProfile, object);
        // Stored so that move can fetch the owner's world on each call.
        this.outer=outer;
    }

    /*
        Overrides
     */

    public void checkBlockCollisions() {

    }

    /**
     * Unlike the other versions, the world is resynced only when isReady returns false.
     */
    @Override
    public void move(final EnumMoveType enummovetype, final double d0, final double d1, final double d2) {
        // Keeps the entity bound to the owner's world before moving
        if(!NMS_V1_13_R1.isReady()) {
	        // The worlds are compared by reference, so the field is written only when they differ;
	        // in every case super.move runs afterwards with the same arguments.
	        if (this.world != NMS_V1_13_R1.ME_13_1.getWorld(outer)) {
	            world = NMS_V1_13_R1.ME_13_1.getWorld(outer);
	        }
        }
        super.move(enummovetype, d0, d1, d2);
    }

    public void a(final SoundEffect soundeffect, final float f, final float f1) {
    }

    @Nullable
    public Entity d(final int id) {
        // Returns null for any id.
        return null;
    }

    public boolean bm() {
        // Returns false without consulting the base class.
        return false;
    }

    public Entity teleportTo(final Location exit, final boolean portal) {
        // Hands back this entity for any exit or portal flag, leaving its location as it was.
        return this;
    }

    public boolean isInvulnerable(final DamageSource source) {
        // Every damage source is refused, so this entity cannot be damaged.
        return true;
    }

}
