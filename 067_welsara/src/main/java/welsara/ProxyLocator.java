package welsara;

import net.md_5.bungee.api.ProxyServer;

final class ProxyLocator {

    private ProxyLocator() {
    }

    public static ProxyServer getProxy(Plugin2 plugin) {
        return ((BungeePlugin) plugin).getProxy();
    }
}
