package welsara;

import net.md_5.bungee.api.ProxyServer;

final class ProxyLocator {

    private ProxyLocator() {
    }

    public static ProxyServer getProxy(Platform plugin) {
        return ((BungeePlugin) plugin).getProxy();
    }
}
