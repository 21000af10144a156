/*
 * Defines a server-side player entity tied to an owner object. It skips block collisions, reports
 * itself invulnerable, plays no sounds and ignores teleport requests. Its only added behavior is
 * in move, which may swap its world reference before handing off to the base movement.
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
    /**
     * Owner given to the constructor; move reads the target world through it on every call.
     */
    public final NMS_V1_8_R3.ME_1_8_R3 this$0;

    public NMS_V1_8_R3$ME_1_8_R3$1(NMS_V1_8_R3.ME_1_8_R3 owner, MinecraftServer server,
            WorldServer worldServer, GameProfile profile, PlayerInteractManager interactManager) {
        super(server, worldServer, profile, interactManager);
        this.this$0 = owner;
    }

    public void checkBlockCollisions() {
    }

    public boolean isInvulnerable(DamageSource source) {
        return true;
    }

    public void makeSound(String sound, float volume, float pitch) {
    }

    public void c(int value) {
    }

    public void teleportTo(Location location, boolean flag) {
    }

    // Keeps this entity in the owner's world before moving.
    @Override
    public void move(double x, double y, double z) {
        // The swap is skipped whenever NMS_V1_8_R3.c() returns true, and the world is assigned
        // only when the current reference differs.
        if (!NMS_V1_8_R3.c() && this.world != NMS_V1_8_R3.ME_1_8_R3.iiIiIiIIII(this.this$0)) {
            this.world = NMS_V1_8_R3.ME_1_8_R3.iiIiIiIIII(this.this$0);
        }

        super.move(x, y, z);
    }

}
