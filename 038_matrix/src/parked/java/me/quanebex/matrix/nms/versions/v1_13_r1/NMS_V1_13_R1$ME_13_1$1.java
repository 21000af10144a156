/*
 * A player entity bound to an owner, with most behaviour turned off: block collisions and the
 * SoundEffect method do nothing, every damage source is refused, teleportTo stays put and returns
 * itself, bm() is false and d() returns null. Only move does work: it may first pull the entity's
 * world back to the owner's world, then it runs the normal EntityPlayer movement.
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

	public final NMS_V1_13_R1.ME_13_1 owner;

	public NMS_V1_13_R1$ME_13_1$1(NMS_V1_13_R1.ME_13_1 owner, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager manager) {
		super(server, worldServer, profile, manager);
		this.owner = owner;
	}

	public void checkBlockCollisions() {
	}

	public void a(SoundEffect effect, float volume, float pitch) {
	}

	public boolean isInvulnerable(DamageSource source) {
		return true;
	}

	public Entity teleportTo(Location location, boolean portal) {
		return this;
	}

	public boolean bm() {
		return false;
	}

	@Nullable
	public Entity d(int dimension) {
		return null;
	}

	@Override
	public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
		// The world is replaced only when flags() returns null and the current world is a
		// different object from worldOf(owner). A non-null array skips the swap, and the move then
		// runs in whatever world is already set.
		int[] flags = NMS_V1_13_R1.flags();
		// keep this entity in its owner's world before moving
		if (flags == null && this.world != NMS_V1_13_R1.ME_13_1.worldOf(this.owner)) {
			this.world = NMS_V1_13_R1.ME_13_1.worldOf(this.owner);
		}
		super.move(enummovetype, d0, d1, d2);
	}
}
