// Stand-in server's offline player: a name and its offline-mode id.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final String name;
    private final UUID id;

    public CraftOfflinePlayer(CraftServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id == null ? CraftPlayer.offlineId(name) : id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return name == null ? server.getPlayer(id) : server.getPlayerExact(name);
    }

    @Override
    public boolean isOp() {
        return name != null && server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }
}
