// Stand-in for a server behind the proxy (BungeeCord's BungeeServerInfo): its name alone, as no server is reached.
package net.md_5.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public final class BungeeServerInfo implements ServerInfo {
    private final String name;

    BungeeServerInfo(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    // not called by the plug-ins
    @Override public InetSocketAddress getAddress() { throw new UnsupportedOperationException(); }
    @Override public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }
    @Override public String getMotd() { throw new UnsupportedOperationException(); }
    @Override public boolean isRestricted() { throw new UnsupportedOperationException(); }
    @Override public String getPermission() { throw new UnsupportedOperationException(); }
    @Override public boolean canAccess(CommandSender sender) { throw new UnsupportedOperationException(); }
    @Override public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException(); }
    @Override public boolean sendData(String channel, byte[] data, boolean queue) { throw new UnsupportedOperationException(); }
    @Override public void ping(Callback<ServerPing> callback) { throw new UnsupportedOperationException(); }
}
