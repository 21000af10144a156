/*
 * Fake player for the v1_13_R1 server internals tied to an owning ME_13_1. It never takes damage,
 * plays no sounds, skips block collision checks and ignores teleports, and before moving it can
 * place itself into the owner's world.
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

public class NMS_V1_13_R1$ME_13_1$1 extends EntityPlayer {
	/**
	 * Owner consulted through ME_13_1.worldOf each time move runs.
	 */
	public final NMS_V1_13_R1.ME_13_1 outer;

	public NMS_V1_13_R1$ME_13_1$1(final NMS_V1_13_R1.ME_13_1 me_13_1, final MinecraftServer minecraftserver, final WorldServer worldserver, final GameProfile gameprofile, final PlayerInteractManager playerinteractmanager) {
		super(minecraftserver, worldserver, gameprofile, playerinteractmanager);
		this.outer = me_13_1;
	}

	/**
	 * Always answers false instead of the base class's bm.
	 */
	public boolean bm() {
		return false;
	}

	public void a(final SoundEffect soundeffect, final float f, final float f1) {
	}

	public void checkBlockCollisions() {
	}

	@Nullable
	public Entity d(int i) {
		return null;
	}

	public Entity teleportTo(Location loc, boolean b) {
		// Returns itself without changing position or world.
		return this;
	}

	@Override
	public void move(final EnumMoveType type, final double x, final double y, final double z) {
		String[] tokens = NMS_V1_13_R1.flowTokens();
		// Reassigns world only for a non-null flowTokens result and a world other than the
		// owner's, and does so before super.move so the base movement uses it.
		if (tokens != null && this.world != NMS_V1_13_R1.ME_13_1.worldOf(this.outer)) {
			this.world = NMS_V1_13_R1.ME_13_1.worldOf(this.outer);
		}
		super.move(type, x, y, z);
	}

	public boolean isInvulnerable(final DamageSource source) {
		return true;
	}
}
