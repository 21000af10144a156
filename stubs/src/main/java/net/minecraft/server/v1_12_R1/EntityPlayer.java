// Stand-in for Minecraft's player entity (net.minecraft.server.v1_12_R1.EntityPlayer): the player's connection, and
// whether the player pushes and is pushed by other entities; the rest is EntityHuman's.
package net.minecraft.server.v1_12_R1;

import com.mojang.authlib.GameProfile;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public final PlayerConnection playerConnection;
    private boolean collidesWithEntities = true;

    public EntityPlayer(CraftPlayer player) {
        super(player);
        this.playerConnection = new PlayerConnection(player);
    }

    /** A player the game makes itself (a fake player): no client and no Bukkit side; it lives in the given world. */
    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
        super(null);
        this.playerConnection = null;
        this.world = world;
    }
}
