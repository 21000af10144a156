/*
 * Fake player for the v1_13_R2 server internals bound to an owning ME_13_2. It is invulnerable,
 * returns fixed answers from several base methods, and ignores teleports. Before each move it may
 * reassign its world to the owner's, based on flowToken.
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

/**
 * Invulnerable, silent fake player owned by a ME_13_2, kept in its owner's world when moving.
 */
public class NMS_V1_13_R2$ME_13_2$1 extends EntityPlayer {
	/**
	 * Owner whose world move compares against through ME_13_2.worldOf.
	 */
	public final NMS_V1_13_R2.ME_13_2 outer;

    public NMS_V1_13_R2$ME_13_2$1(NMS_V1_13_R2.ME_13_2 me_13_1, MinecraftServer minecraftserver,
                     WorldServer worldserver, GameProfile gameprofile,
                     PlayerInteractManager playerinteractmanager) {
		super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
		this.outer = me_13_1;
	}

	@Override
	public void move(EnumMoveType type, double x, double y, double z) {
		String token = NMS_V1_13_R2.flowToken();
		// Here the reassignment needs flowToken to return null, and the comparison goes through
		// getWorldServer rather than the world field. The check runs before super.move, so the
		// move happens in the owner's world.
		if (token == null && getWorldServer() != NMS_V1_13_R2.ME_13_2.worldOf(outer)) {
			world = NMS_V1_13_R2.ME_13_2.worldOf(outer);
		}
		super.move(type, x, y, z);
	}

	public boolean bm() {
		// Fixed false answer in place of the base class's bm.
		return false;
	}

	public void a(SoundEffect soundeffect, float f, float f1) {
		// Plays no sounds
	}

    public boolean isInvulnerable(DamageSource source) {
        return true;
    }

	public void checkBlockCollisions() {
		// No block collision checks
	}

	@Nullable
	public Entity a(DimensionManager dimensionmanager) {
		return null;
	}

	public Entity teleportTo(Location loc, boolean b) {
		// Returns itself without changing position or world.
		return this;
	}
}
