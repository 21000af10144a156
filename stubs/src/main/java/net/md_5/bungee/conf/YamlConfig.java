// Stand-in for the reader of the proxy's config.yml (BungeeCord's conf.YamlConfig): its groups and their permissions,
// of which the stand-in has none.
package net.md_5.bungee.conf;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;

public final class YamlConfig implements ConfigurationAdapter {
    @Override
    public Collection<String> getGroups(String player) {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getPermissions(String group) {
        return Collections.emptyList();
    }

    // not called by the plug-ins
    @Override public void load() { throw new UnsupportedOperationException(); }
    @Override public int getInt(String path, int def) { throw new UnsupportedOperationException(); }
    @Override public String getString(String path, String def) { throw new UnsupportedOperationException(); }
    @Override public boolean getBoolean(String path, boolean def) { throw new UnsupportedOperationException(); }
    @Override public Collection<?> getList(String path, Collection<?> def) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public Collection<ListenerInfo> getListeners() { throw new UnsupportedOperationException(); }
}
