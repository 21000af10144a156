/*
 * A server player entity that does not run block collision checks, ignores teleports and sounds,
 * reports itself immune to every damage source, and leaves c(int) empty. Before each move it sets
 * its world to the one returned for its owner, so the base movement code runs in that world.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Location;

    class CustomEntityPlayer extends EntityPlayer {
        /**
         * Set once in the constructor and read on every move to find the world to use.
         */
        public final NMS_V1_8_R3.ME_1_8_R3 owner;

        @Override
        public void checkBlockCollisions() {
            // 不进行实体方块碰撞运算
        }

        public void c(int i) {
        }

        @Override
        public void teleportTo(Location loc, boolean flag) {
            // 忽略传送
        }

        @Override
        public boolean isInvulnerable(DamageSource source) {
            // True for any source, whatever its kind.
            return true;
        }

        @Override
        public void makeSound(final String s, final float f, final float f1) {
        }

        public CustomEntityPlayer(final NMS_V1_8_R3.ME_1_8_R3 owner, final MinecraftServer minecraftserver, final WorldServer world, final GameProfile gameProfile, final PlayerInteractManager playerInteractManager) {
            super(minecraftserver, world, gameProfile, playerInteractManager);
            this.owner = owner;
        }

        // 移动前将所在世界同步为 owner 的世界
        @Override
        @SuppressWarnings("all")
        public void move(final double double1, final double double2, final double double3) {
            // Compares by reference and assigns only when the worlds differ.
            if (world != NMS_V1_8_R3.ME_1_8_R3.getWorldServer(owner))
                world = NMS_V1_8_R3.ME_1_8_R3.getWorldServer(owner);

            // Runs after the world sync, so the base movement uses the owner's world.
            super.move(double1, double2, double3);
        }
    }
