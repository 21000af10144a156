// Stand-in for Minecraft's player connection (net.minecraft.server.v1_12_R1.PlayerConnection): packets sent to the
// player show in the server output as "[packet NAME] " and the packet's text.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

public class PlayerConnection {
    private final CraftPlayer player;

    public PlayerConnection(CraftPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        ((org.bukkit.craftbukkit.v1_12_R1.CraftServer) player.getServer()).out("[packet " + player.getName() + "] " + packet);
    }
}
