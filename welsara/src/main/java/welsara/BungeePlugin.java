package welsara;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.TabExecutor;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

import org.yaml.snakeyaml.Yaml;

/**
 * The plugin as BungeeCord starts it: registers the services and commands, and checks every player who connects to a server.
 */
public final class BungeePlugin extends Plugin implements Platform, Listener {
    private final Map<Class, Component> services = new LinkedHashMap<>();
    private final Map<String, CommandInfo> commands = new LinkedHashMap<>();
    private PluginCore core;
    private CommandManager registry;
    private MessageHelper loginCheck;
    private ConfigFile mainConfig;

    public BungeePlugin() {
    }

    /** The API's initialization constructor, for a plugin that no plugin class loader loads (tests). */
    BungeePlugin(ProxyServer proxy, PluginDescription description) {
        super(proxy, description);
    }

    @Override
    public void onEnable() {
        Plugins.instance.setPlugin(this);
        WelsaRaHolder.plugin = this;
        ensureResource("config.yml");
        this.mainConfig = new ConfigFile(new File(getDataFolder(), "config.yml")).load();

        this.registry = registerServices();
        try (InputStream in = getResourceAsStream("bungee.yml")) {
            Map<String, Object> names = (Map<String, Object>) ((Map) new Yaml().load(in)).get("commands");
            for (String name : names.keySet()) {
                getProxy().getPluginManager().registerCommand(this, new ProxyCommand(name));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.loginCheck = new MessageHelper(this);

        this.core = new PluginCore(this);
        this.core.enable();
    }

    @Override
    public void onDisable() {
        if (this.core != null) {
            this.core.disable();
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onServerConnect(ServerConnectEvent event) {
        this.loginCheck.handle(event);
    }

    /** A command of bungee.yml, handed to the command registry as on Bukkit. */
    private final class ProxyCommand extends Command implements TabExecutor {
        ProxyCommand(String name) {
            super(name);
        }

        @Override
        public void execute(CommandSender sender, String[] args) {
            registry.dispatch(getSender(sender), getName(), args);
        }

        @Override
        public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
            return registry.tabComplete(null, getName(), getSender(sender), args);
        }
    }

    @Override
    public int getPlatform() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return this.core != null && this.core.enabled.get();
    }

    @Override
    public boolean isReady() {
        return this.core != null && this.core.ready;
    }

    @Override
    public String getPluginVersion() {
        return getDescription().getVersion();
    }

    @Override
    public String getBuildDetails() {
        return getProxy().getName() + ' ' + getProxy().getVersion();
    }

    @Override
    public Map services() {
        return this.services;
    }

    @Override
    public Map getCommands() {
        return this.commands;
    }

    @Override
    public PlatformSender getConsole() {
        return new SenderWrapper(this, getProxy().getConsole());
    }

    @Override
    public PlatformSender[] getOnlinePlayers() {
        List<PlatformSender> players = new ArrayList<>();
        for (ProxiedPlayer player : getProxy().getPlayers()) {
            players.add(new SenderWrapper(this, player));
        }
        return players.toArray(PlatformSender.NONE);
    }

    @Override
    public SenderWrapper getSender(Object player) {
        return new SenderWrapper(this, (CommandSender) player);
    }

    @Override
    public void ensureResource(String name) {
        File file = new File(getDataFolder(), name);
        try (InputStream in = getResourceAsStream(name)) {
            if (in != null && !file.exists()) {
                getDataFolder().mkdirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            getLogger().severe("Could not save " + name + " to " + file + ": " + e);
        }
    }

    @Override
    public ConfigFile getMainConfig() {
        return this.mainConfig;
    }

    @Override
    public void registerController(Controller controller) {
        this.registry = (CommandManager) controller;
    }

    @Override
    public void registerListeners() {
        getProxy().getPluginManager().registerListener(this, this);
    }

    @Override
    public void shutdownServices() {
        getProxy().getScheduler().cancel(this);
    }

    @Override
    public void execute(Runnable task) {
        getProxy().getScheduler().runAsync(this, task);
    }

    // the proxy has no main thread: a task for it runs as any other
    @Override
    public void runSync(Runnable task) {
        execute(task);
    }

    @Override
    public void runLater(Runnable task, long ticks) {
        getProxy().getScheduler().schedule(this, task, ticks * 50, TimeUnit.MILLISECONDS);
    }
}
