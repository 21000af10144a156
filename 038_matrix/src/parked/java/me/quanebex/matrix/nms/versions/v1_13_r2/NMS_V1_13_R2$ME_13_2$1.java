/*
 * A player entity bound to an owner, with most behaviour turned off: block collisions and the
 * SoundEffect method do nothing, every damage source is refused, teleportTo stays put and returns
 * itself, bm() is false and the DimensionManager method returns null. Only move does work: it may
 * first reset the entity's world to the owner's world, then it calls the EntityPlayer movement.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import me.quanebex.matrix.Check;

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

public class NMS_V1_13_R2$ME_13_2$1 extends EntityPlayer {

	public final NMS_V1_13_R2.ME_13_2 owner;

	public NMS_V1_13_R2$ME_13_2$1(NMS_V1_13_R2.ME_13_2 owner, MinecraftServer server, WorldServer worldServer, GameProfile profile, PlayerInteractManager manager) {
		super(server, worldServer, profile, manager);
		this.owner = owner;
	}

	public void checkBlockCollisions() {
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
	public Entity a(DimensionManager dimension) {
		return null;
	}

	public void a(SoundEffect effect, float volume, float pitch) {
	}

	@Override
	public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
		// The world is replaced only when checks() returns a non-null array and getWorldServer()
		// differs by reference from worldOf(owner). A null array leaves the world as it is. The
		// test reads the world through getWorldServer() but assigns the world field directly.
		Check ac[] = NMS_V1_13_R2.checks();
		// keep this entity in its owner's world before moving
		if (ac != null && this.getWorldServer() != NMS_V1_13_R2.ME_13_2.worldOf(this.owner)) {
			this.world = NMS_V1_13_R2.ME_13_2.worldOf(this.owner);
		}
		super.move(enummovetype, d0, d1, d2);
	}
}
