package welsara;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

/**
 * What the platform plugin (Bukkit or BungeeCord) gives the rest of the code:
 * its services, scheduler, players, files and settings.
 */
interface Platform {
    Component[] DEFAULT_COMPONENTS = new Component[0];

    /** 0 on Bukkit, 1 on BungeeCord, 2 on another proxy. */
    int getPlatform();

    Logger getLogger();

    File getDataFolder();

    boolean isEnabled();

    /** Enabled and done starting. */
    boolean isReady();

    String getPluginVersion();

    String getBuildDetails();

    default String getServerName() {
        return ((ConfigService) getService(ConfigService.class)).getSettings().getServerName();
    }

    /** The services by their class. */
    Map services();

    default Component getService(Class type) {
        return (Component) services().get(type);
    }

    default Component getComponent(Class type) {
        return getService(type);
    }

    default Component[] getComponents() {
        return (Component[]) services().values().toArray(new Component[0]);
    }

    default Component[] getReloadableComponents() {
        return getComponents();
    }

    /** The commands by their name. */
    Map getCommands();

    default PunishmentDatabase getDatabase() {
        return ((ConnectionHolder) getService(ConnectionHolder.class)).currentConnection();
    }

    default PlatformSender getWorld() {
        return getConsole();
    }

    PlatformSender getConsole();

    PlatformSender[] getOnlinePlayers();

    PlatformSender getSender(Object player);

    /** Writes the named resource of the plugin jar to the data folder unless it is there. */
    void ensureResource(String name);

    default void load(String name) {
        ensureResource(name);
    }

    default ConfigFile loadConfig() {
        return getMainConfig();
    }

    default ConfigFile openConfig(File file) {
        return new ConfigFile(file);
    }

    default ConfigFile getConfigFile() {
        return getMainConfig();
    }

    ConfigFile getMainConfig();

    default void registerModules(PluginModule[] modules) {
        for (PluginModule module : modules) {
            module.register(this);
        }
    }

    void registerListeners();

    void registerController(Controller controller);

    void shutdownServices();

    default void clearState() {
        services().clear();
        getCommands().clear();
    }

    /** Registers the services and the commands, the same on each platform, and returns the command registry. */
    default CommandManager registerServices() {
        register(new ConfigService(this));
        register(new ConnectionHolder(this));
        register(new PunishmentFormatter(this));
        register(new StatsProvider(this));
        register(new PunishmentNotifier(this));
        register(new Scheduler(this));
        register(new PlayerDataStore(this));
        register(new MessageSender(this));
        register(new ProcessorProvider(this));
        register(new MessageFormatter(this));
        register(new MessageFilter(this));
        CommandManager registry = new CommandManager(this);
        register(registry);

        for (CommandInfo command : new CommandInfo[] {new WelsaRaCommand(this), new PunishCommand(this)}) {
            getCommands().put(command.getName(), command);
        }
        return registry;
    }

    private void register(Component component) {
        services().put(component.getClass(), component);
    }

    /** Runs the task off the main thread. */
    void execute(Runnable task);

    default void submit(Runnable task) {
        execute(task);
    }

    default void runTask(Runnable task) {
        execute(task);
    }

    /** Runs the task on the main thread. */
    void runSync(Runnable task);

    /** Runs the task on the main thread after the given number of ticks. */
    void runLater(Runnable task, long ticks);

    default void schedule(Runnable task, long ticks) {
        runLater(task, ticks);
    }
}
