// Stand-in proxy (BungeeCord's ProxyServer, net.md_5.bungee.BungeeCord): loads the plug-ins of plugins/*.jar by their
// bungee.yml with the API's own PluginManager, and a plug-in whose bungee.yml is on the class path (as in the tests)
// through the API's initialization constructor, then given its proxy and description as the plugin class loader gives
// them; one server, "lobby", stands behind it. It ticks 20 times a second for its scheduler and writes what happens to
// its output (standard output, and a list that tests read).
package net.md_5.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.conf.Configuration;
import net.md_5.bungee.conf.YamlConfig;
import net.md_5.bungee.event.EventBus;
import net.md_5.bungee.scheduler.BungeeScheduler;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.introspector.PropertyUtils;

public final class BungeeCord extends ProxyServer {
    private final File folder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Yaml yaml;
    private final PluginManager pluginManager;
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final Configuration config = new Configuration();
    private final YamlConfig configurationAdapter = new YamlConfig();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final BungeeServerInfo lobby = new BungeeServerInfo("lobby");
    private final Map<String, UserConnection> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Plugin> classPathPlugins = new ArrayList<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final Console consoleLines = new Console(this);
    private volatile boolean running = true;
    private boolean realTime;

    private BungeeCord(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(CraftServer.consoleHandler(this::out));
        // the API's PluginManager reads bungee.yml so; no library loader, as no plug-in here names libraries
        Constructor constructor = new Constructor(new LoaderOptions());
        PropertyUtils properties = constructor.getPropertyUtils();
        properties.setSkipMissingProperties(true);
        constructor.setPropertyUtils(properties);
        yaml = new Yaml(constructor);
        pluginManager = new PluginManager(this, yaml, new EventBus(logger), null);
    }

    /** Starts a proxy in the folder: every plug-in of plugins/*.jar and every bungee.yml on the class path, loaded, then enabled. */
    public static BungeeCord start(File folder) {
        BungeeCord proxy = new BungeeCord(folder);
        ProxyServer.setInstance(proxy);
        proxy.getLogger().info("Enabled BungeeCord version " + proxy.getVersion());
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.loadClassPathPlugins();
        proxy.pluginManager.enablePlugins();
        for (Plugin plugin : proxy.classPathPlugins) {
            try {
                plugin.onEnable();
                proxy.logger.log(Level.INFO, "Enabled plugin {0} version {1} by {2}", new Object[] {plugin.getDescription().getName(),
                        plugin.getDescription().getVersion(), plugin.getDescription().getAuthor()});
            } catch (Throwable e) {
                proxy.logger.log(Level.WARNING, "Exception encountered when loading plugin: " + plugin.getDescription().getName(), e);
            }
        }
        return proxy;
    }

    private void loadClassPathPlugins() {
        try {
            Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources("bungee.yml");
            while (resources.hasMoreElements()) {
                PluginDescription description;
                try (InputStream in = resources.nextElement().openStream()) {
                    description = yaml.loadAs(in, PluginDescription.class);
                }
                if (pluginManager.getPlugin(description.getName()) != null) {
                    continue;
                }
                try {
                    Class<?> main = Class.forName(description.getMain(), true, Thread.currentThread().getContextClassLoader());
                    java.lang.reflect.Constructor<?> constructor = main.getDeclaredConstructor(ProxyServer.class, PluginDescription.class);
                    constructor.setAccessible(true);
                    Plugin plugin = (Plugin) constructor.newInstance(this, description);
                    // what the plugin class loader does for a plug-in of a jar
                    Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
                    init.setAccessible(true);
                    init.invoke(plugin, this, description);
                    classPathPlugins.add(plugin);
                    plugin.onLoad();
                    logger.log(Level.INFO, "Loaded plugin {0} version {1} by {2}",
                            new Object[] {description.getName(), description.getVersion(), description.getAuthor()});
                } catch (Throwable e) {
                    logger.log(Level.WARNING, "Error loading plugin " + description.getName(), e);
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not read the class path", e);
        }
    }

    /** The console's line reader: plain lines are commands, "@..." lines act for players (see Console). */
    public Console console() {
        return consoleLines;
    }

    /** One line of output; also kept for tests. */
    public void out(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Everything written so far. */
    public List<String> output() {
        return new ArrayList<>(output);
    }

    /** Makes each tick wait its 50 ms, as time passes on a running proxy; tests tick as fast as they can. */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    /** One tick of 50 ms: the scheduler's due tasks. */
    public void tick() {
        long started = System.nanoTime();
        scheduler.tick();
        if (realTime) {
            long left = 50 - (System.nanoTime() - started) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            scheduler.awaitRunning(200);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** A player logs in: the login event, then, unless it is cancelled, the post-login event and the connect to the lobby. */
    public UserConnection join(String name) {
        UserConnection player = new UserConnection(this, name);
        LoginEvent login = pluginManager.callEvent(new LoginEvent(player, (result, error) -> { }));
        if (login.isCancelled()) {
            out("[kick " + name + "] " + BaseComponent.toPlainText(login.getCancelReasonComponents()));
            return null;
        }
        players.put(name.toLowerCase(Locale.ROOT), player);
        logger.info("[" + name + "] <-> InitialHandler has connected");
        pluginManager.callEvent(new PostLoginEvent(player));
        ServerConnectEvent connect = pluginManager.callEvent(new ServerConnectEvent(player, lobby, ServerConnectEvent.Reason.JOIN_PROXY));
        if (player.isConnected() && !connect.isCancelled()) {
            player.connected(new ServerConnection((BungeeServerInfo) connect.getTarget()));
            logger.info("[" + name + "] <-> ServerConnector [" + connect.getTarget().getName() + "] has connected");
        }
        return player;
    }

    /** A player leaves, or is disconnected: the disconnect event. */
    void disconnected(UserConnection player) {
        if (players.remove(player.getName().toLowerCase(Locale.ROOT)) != null) {
            pluginManager.callEvent(new PlayerDisconnectEvent(player));
            logger.info("[" + player.getName() + "] disconnected");
        }
    }

    /** A chat line or a command: the chat event; a command not cancelled is the proxy's when a plug-in registered it. */
    void chat(UserConnection player, String message) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), message));
        if (!event.isCancelled() && event.isCommand()) {
            pluginManager.dispatchCommand(player, event.getMessage().substring(1));
        }
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "1.20-R0.2";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ProxiedPlayer getPlayer(UUID id) {
        for (ProxiedPlayer player : getPlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.singletonMap(lobby.getName(), lobby);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return getServers().get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    @Override
    public BungeeScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public void stop() {
        stop("Proxy restarting.");
    }

    /** Disables the plug-ins, last loaded first, and ends their tasks. */
    @Override
    public void stop(String reason) {
        if (!running) {
            return;
        }
        running = false;
        logger.info("Disabling plugins");
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        plugins.addAll(classPathPlugins);
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
            plugin.getExecutorService().shutdownNow();
        }
        logger.info("Thank you and goodbye");
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return configurationAdapter;
    }

    // not called by the plug-ins
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
}
