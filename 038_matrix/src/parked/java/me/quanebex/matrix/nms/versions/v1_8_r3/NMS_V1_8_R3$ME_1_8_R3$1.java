/*
 * A player entity bound to an owner, for the older server API, with most behaviour turned off:
 * block collisions, sounds, teleports and c() do nothing, and every damage source is refused. Only
 * move acts: it may swap the world for the owner's, then it moves normally.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

public class NMS_V1_8_R3$ME_1_8_R3$1 extends EntityPlayer {

	public final NMS_V1_8_R3.ME_1_8_R3 owner;

	public NMS_V1_8_R3$ME_1_8_R3$1(NMS_V1_8_R3.ME_1_8_R3 owner, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager manager) {
		super(server, worldServer, profile, manager);
		this.owner = owner;
	}

	public void checkBlockCollisions() {
	}

	public void makeSound(String sound, float volume, float pitch) {
	}

	public boolean isInvulnerable(DamageSource source) {
		return true;
	}

	public void teleportTo(Location location, boolean portal) {
	}

	public void c(int dimension) {
	}

	@Override
	public void move(double d0, double d1, double d2) {
		// Here the gate is a boolean: the world is swapped only when flag() is true and the
		// reference differs from worldOf(owner). This movement method takes three deltas and no
		// move type.
		boolean flag = NMS_V1_8_R3.flag();
		// keep this entity in its owner's world before moving
		if (flag && world != NMS_V1_8_R3.ME_1_8_R3.worldOf(owner)) {
			world = NMS_V1_8_R3.ME_1_8_R3.worldOf(owner);
		}
		super.move(d0, d1, d2);
	}
}
