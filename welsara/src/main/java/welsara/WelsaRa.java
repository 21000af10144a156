package welsara;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.comphenix.protocol.ProtocolLibrary;

/**
 * The plugin as Bukkit starts it: registers the services and commands, and checks every login.
 */
public final class WelsaRa extends JavaPlugin implements Platform, Listener, CommandExecutor, org.bukkit.command.TabCompleter {
    private final Map<Class, Component> services = new LinkedHashMap<>();
    private final Map<String, CommandInfo> commands = new LinkedHashMap<>();
    private PluginCore core;
    private CommandManager registry;
    private MessageHelper loginCheck;
    private ConfigFile mainConfig;

    @Override
    public void onEnable() {
        Plugins.instance.setPlugin(this);
        WelsaRaHolder.plugin = this;
        ensureResource("config.yml");
        this.mainConfig = new ConfigFile(new File(getDataFolder(), "config.yml")).load();

        this.registry = registerServices();
        for (String name : getDescription().getCommands().keySet()) {
            getCommand(name).setExecutor(this);
            getCommand(name).setTabCompleter(this);
        }
        this.loginCheck = new MessageHelper(this);

        this.core = new PluginCore(this);
        this.core.enable();
        this.core.isClassAvailable("com.comphenix.protocol.ProtocolLibrary", new PluginModule[] {
                plugin -> ProtocolLibrary.getProtocolManager().addPacketListener(new ChatPacketListener(plugin))});
    }

    @Override
    public void onDisable() {
        if (this.core != null) {
            this.core.disable();
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        this.loginCheck.handle(event);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.registry.dispatch(new ChatSender(this, sender), command.getName(), args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return this.registry.tabComplete(null, alias, new ChatSender(this, sender), args);
    }

    @Override
    public int getPlatform() {
        return 0;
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
        return getServer().getName() + ' ' + getServer().getBukkitVersion();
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
        return new ChatSender(this, getServer().getConsoleSender());
    }

    @Override
    public PlatformSender[] getOnlinePlayers() {
        List<PlatformSender> players = new ArrayList<>();
        for (Player player : getServer().getOnlinePlayers()) {
            players.add(new ChatSender(this, player));
        }
        return players.toArray(PlatformSender.NONE);
    }

    @Override
    public ChatSender getSender(Object player) {
        return new ChatSender(this, (CommandSender) player);
    }

    @Override
    public void ensureResource(String name) {
        if (getResource(name) != null && !new File(getDataFolder(), name).exists()) {
            saveResource(name, false);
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
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void shutdownServices() {
        getServer().getScheduler().cancelTasks(this);
    }

    @Override
    public void execute(Runnable task) {
        getServer().getScheduler().runTaskAsynchronously(this, task);
    }

    @Override
    public void runSync(Runnable task) {
        getServer().getScheduler().runTask(this, task);
    }

    @Override
    public void runLater(Runnable task, long ticks) {
        getServer().getScheduler().runTaskLater(this, task, ticks);
    }
}
