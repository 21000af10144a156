package welsara;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

/**
 * What the platform plugin (Bukkit or BungeeCord) gives the rest of the code:
 * its services, scheduler, players, files and settings.
 */
interface Plugin2 {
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

    String getServerName();

    /** The services by their class. */
    Map services();

    Component getService(Class type);

    default Component getComponent(Class type) {
        return getService(type);
    }

    Component[] getComponents();

    Component[] getReloadableComponents();

    /** The commands by their name. */
    Map getCommands();

    PunishmentDatabase getDatabase();

    CommandSender2 getWorld();

    CommandSender2 getConsole();

    CommandSender2[] getOnlinePlayers();

    ChatSender getSender(Object player);

    /** Writes the named resource of the plugin jar to the data folder unless it is there. */
    void ensureResource(String name);

    void load(String name);

    ConfigFile loadConfig();

    ConfigFile openConfig(File file);

    ConfigFile getConfigFile();

    ConfigFile getMainConfig();

    void registerModules(PluginModule[] modules);

    void registerListeners();

    void registerController(Controller controller);

    void shutdownServices();

    void clearState();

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
