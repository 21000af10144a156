/*
 * A server player entity that cannot be damaged, does not move on teleport and ignores block
 * collisions and one sound call. Before each move, while guards exist, it takes on the world of
 * the ME_12 object it was built with, so the two stay in the same world.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EnumMoveType;
import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.PlayerInteractManager;
import net.minecraft.server.v1_12_R1.SoundEffect;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.Location;

public class GuardedPlayer extends EntityPlayer {

    public boolean bf() {
        return false;
    }

    public Entity teleportTo(Location exit, boolean portal) {
        // Returns itself for any target, so the entity's location stays as it was.
        return this;
    }

    private final NMS_V1_12_R1.ME_12 outer;

    public GuardedPlayer(NMS_V1_12_R1.ME_12 me_1_12_r1, MinecraftServer minecraftserver, WorldServer worldserver, GameProfile gameProfile, PlayerInteractManager object) {
        super(minecraftserver, worldserver, gameProfile, object);
        // Kept so that move can read this owner's current world.
        outer = me_1_12_r1;
    }

    public boolean isInvulnerable(DamageSource source) {
        // True for every damage source.
        return true;
    }

    @Nullable
    public Entity b(int i) {
        return null;
    }

    public void checkBlockCollisions() {
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {

        // Keeps the entity bound to the owner's world before moving
        if (NMS_V1_12_R1.getGuards() != null) {
            // Compares by reference and reassigns only when the worlds differ; super.move then
            // runs in every case.
            if (world != NMS_V1_12_R1.ME_12.getWorld(outer)) {
                world = NMS_V1_12_R1.ME_12.getWorld(outer);
            }
        }

        super.move(enummovetype, d0, d1, d2);
    }

    public void a(SoundEffect soundeffect, float f, float f1) {
    }


}
