// Stand-in server (CraftBukkit's CraftServer for 1.12.2): loads the plug-ins from plugins/*.jar and from the class
// path, ticks 20 times a second, and writes what happens to its output (standard output, and a list that tests read).
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.chat.MemoryChat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements Server {
    private final File folder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, CraftWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, ItemStack[]> playerData = new java.util.concurrent.ConcurrentHashMap<>();
    private final Set<String> ops = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Object> permissionDefaults = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final Deque<Long> tickTimes = new ArrayDeque<>();
    private final Thread primaryThread = Thread.currentThread();
    private final Console consoleLines = new Console(this);
    private volatile boolean running = true;
    private boolean realTime;
    private long currentTick;

    private CraftServer(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(consoleHandler(this::out));
        permissionDefaults.put("bukkit.broadcast.user", "true");
        servicesManager.register(Chat.class, new MemoryChat(), null, ServicePriority.Normal);
        servicesManager.register(Economy.class, new MemoryEconomy(), null, ServicePriority.Normal);
        commandMap.register("minecraft", new OpCommand(true));
        commandMap.register("minecraft", new OpCommand(false));
        commandMap.register("minecraft", new KickCommand());
        commandMap.register("minecraft", new StopCommand());
    }

    /** The console's log lines: "[LEVEL] message", colours stripped, with the stack trace of a thrown exception. */
    public static Handler consoleHandler(java.util.function.Consumer<String> out) {
        return new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder line = new StringBuilder("[" + record.getLevel().getName() + "] ");
                String message = record.getMessage();
                if (message != null && record.getParameters() != null) {
                    message = java.text.MessageFormat.format(message, record.getParameters());
                }
                line.append(message == null ? "" : ChatColor.stripColor(message));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append('\n').append(trace.toString().trim());
                }
                out.accept(line.toString());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Starts a server in the folder: worlds "world", "world_nether" and "world_the_end", then every plug-in of
     * plugins/*.jar and every plugin.yml on the class path, loaded and enabled in the order of their dependencies.
     */
    public static CraftServer start(File folder) {
        CraftServer server = new CraftServer(folder);
        Bukkit.setServer(server);
        server.getLogger().info("Starting minecraft server version 1.12.2");
        server.createWorld(new WorldCreator("world"));
        server.createWorld(new WorldCreator("world_nether"));
        server.createWorld(new WorldCreator("world_the_end"));
        server.loadPlugins();
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.pluginManager.enablePlugin(plugin);
        }
        server.getLogger().info("Done! For help, type \"help\" or \"?\"");
        return server;
    }

    private void loadPlugins() {
        Map<String, Object[]> found = new LinkedHashMap<>();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            java.util.Arrays.sort(jars);
            for (File jar : jars) {
                try (ZipFile zip = new ZipFile(jar)) {
                    ZipEntry entry = zip.getEntry("plugin.yml");
                    if (entry == null) {
                        logger.severe("Could not load '" + jar + "': Jar does not contain plugin.yml");
                        continue;
                    }
                    try (InputStream in = zip.getInputStream(entry)) {
                        PluginDescriptionFile description = new PluginDescriptionFile(in);
                        found.put(description.getName(), new Object[] {description, jar});
                    }
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Could not load '" + jar + "'", e);
                }
            }
        }
        try {
            Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources("plugin.yml");
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    PluginDescriptionFile description = new PluginDescriptionFile(in);
                    found.putIfAbsent(description.getName(), new Object[] {description, null});
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not read the class path", e);
        }
        for (String name : loadOrder(found)) {
            PluginDescriptionFile description = (PluginDescriptionFile) found.get(name)[0];
            File jar = (File) found.get(name)[1];
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (jar != null) {
                    PluginClassLoader pluginLoader = new PluginClassLoader(jar.toURI().toURL());
                    loaders.add(pluginLoader);
                    loader = pluginLoader;
                }
                File dataFolder = new File(new File(folder, "plugins"), description.getName());
                JavaPlugin plugin = JavaPluginLoader.create(this, description, dataFolder, jar, loader);
                description.getPermissionSections().forEach((node, keys) -> {
                    if (keys.get("default") != null) {
                        permissionDefaults.put(node.toLowerCase(Locale.ROOT), String.valueOf(keys.get("default")));
                    }
                });
                pluginManager.addPlugin(plugin);
                logger.info("[" + description.getName() + "] Loading " + description.getFullName());
                plugin.onLoad();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Could not load plugin " + description.getFullName(), e);
            }
        }
    }

    /** Names in an order where each comes after what it depends on; one with a missing hard dependency is left out. */
    private List<String> loadOrder(Map<String, Object[]> found) {
        List<String> order = new ArrayList<>();
        Set<String> visiting = new HashSet<>();
        for (String name : found.keySet()) {
            visit(name, found, order, visiting);
        }
        return order;
    }

    private boolean visit(String name, Map<String, Object[]> found, List<String> order, Set<String> visiting) {
        if (order.contains(name)) {
            return true;
        }
        if (!found.containsKey(name) || !visiting.add(name)) {
            return false;
        }
        PluginDescriptionFile description = (PluginDescriptionFile) found.get(name)[0];
        for (String dependency : description.getDepend()) {
            if (!visit(dependency, found, order, visiting)) {
                logger.severe("Could not load '" + name + "': Unknown dependency " + dependency);
                return false;
            }
        }
        for (String dependency : description.getSoftDepend()) {
            visit(dependency, found, order, visiting);
        }
        order.add(name);
        return true;
    }

    /** Finds a class in its own jar first, then in the other plug-ins' jars, as plug-ins see each other's classes. */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar) {
            super(new URL[] {jar}, CraftServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    if (other != this) {
                        try {
                            return other.findOwnClass(name);
                        } catch (ClassNotFoundException ignored) {
                            // try the next jar
                        }
                    }
                }
                throw e;
            }
        }

        Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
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

    /** Makes each tick wait its 50 ms, as a running server does; tests tick as fast as they can. */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    /** One server tick: due tasks, then each player's own state. */
    public void tick() {
        long started = System.nanoTime();
        currentTick++;
        scheduler.mainThreadHeartbeat(currentTick);
        for (CraftPlayer player : new ArrayList<>(players.values())) {
            player.tick();
        }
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
            scheduler.awaitAsync(200);
        }
        synchronized (tickTimes) {
            tickTimes.addLast(System.nanoTime());
            if (tickTimes.size() > 100) {
                tickTimes.removeFirst();
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public boolean isRunning() {
        return running;
    }

    /** Disables the plug-ins, last loaded first, and stops the scheduler. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        logger.info("Stopping server");
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
        scheduler.shutdown();
        HandlerList.unregisterAll();
        for (PluginClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }

    /** A player logs in: pre-login (on another thread, as the server does), login, then join. */
    public CraftPlayer join(String name) {
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), CraftPlayer.offlineId(name));
        runAsyncAndWait(() -> pluginManager.callEvent(preLogin));
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            out("[kick " + name + "] " + preLogin.getKickMessage());
            return null;
        }
        CraftPlayer player = new CraftPlayer(this, name, worlds.get("world").getSpawnLocation());
        PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", InetAddress.getLoopbackAddress());
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            out("[kick " + name + "] " + login.getKickMessage());
            return null;
        }
        players.put(name.toLowerCase(Locale.ROOT), player);
        // the inventory the player left with, as the server's player data keeps it
        if (playerData.containsKey(player.getUniqueId())) {
            player.getInventory().setContents(playerData.get(player.getUniqueId()));
        }
        logger.info(name + "[" + player.getAddress() + "] logged in with entity id " + player.getEntityId());
        PlayerJoinEvent join = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
            broadcastMessage(join.getJoinMessage());
        }
        return player;
    }

    /** A player leaves: the open inventory closes, then the quit event and message. */
    public void disconnect(CraftPlayer player, String leaveMessage) {
        if (!player.isOnline()) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, leaveMessage);
        pluginManager.callEvent(quit);
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        playerData.put(player.getUniqueId(), player.getInventory().getContents());
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) {
            broadcastMessage(quit.getQuitMessage());
        }
    }

    /** A chat line: the chat event on another thread, as the server does, then the formatted line to its recipients. */
    public void chat(CraftPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new java.util.LinkedHashSet<>(getOnlinePlayers()));
        runAsyncAndWait(() -> pluginManager.callEvent(event));
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        logger.info(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    private void runAsyncAndWait(Runnable task) {
        FutureTask<Void> future = new FutureTask<>(task, null);
        Thread thread = new Thread(future, "User Authenticator");
        thread.start();
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "Exception in an asynchronous event", e.getCause());
        }
    }

    public boolean isOp(String name) {
        return name != null && ops.contains(name.toLowerCase(Locale.ROOT));
    }

    public void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    /** What a permission that nothing set gives: its plugin.yml default, else operators only. */
    public boolean permissionDefault(String permission, boolean op) {
        Object value = permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
        if (value == null) {
            return op;
        }
        switch (String.valueOf(value).toLowerCase(Locale.ROOT)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "!op":
            case "notop":
                return !op;
            default:
                return op;
        }
    }

    /** An item as the output shows it: type, amount, and name, lore and enchantments when it has them. */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name() + " x" + item.getAmount());
        if (item.getDurability() != 0) {
            text.append(" damage=").append(item.getDurability());
        }
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            text.append(' ').append(meta);
        }
        return text.toString();
    }

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "git-Bukkit-standin (MC: 1.12.2)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.12.2-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public String getMotd() {
        return "A Minecraft Server";
    }

    /** The name a server without a server-name setting has. */
    @Override
    public String getServerName() {
        return "Unknown Server";
    }

    /** The player of that name, else the one whose name starts with it and is closest in length. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int current = player.getName().length() - lower.length();
                if (current < delta) {
                    found = player;
                    delta = current;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        return name == null ? null : players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new CraftOfflinePlayer(this, name, null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new CraftOfflinePlayer(this, null, id);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** The world of that name, made flat when it does not exist yet. */
    @Override
    public World createWorld(WorldCreator creator) {
        String name = creator.name();
        World.Environment environment = name.endsWith("_nether") ? World.Environment.NETHER
                : name.endsWith("_the_end") ? World.Environment.THE_END : World.Environment.NORMAL;
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new CraftWorld(this, name, environment));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: " + ex.getMessage(), ex.getCause() == null ? ex : ex.getCause());
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public int broadcastMessage(String message) {
        return broadcast(message, "bukkit.broadcast.user");
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        }
        return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new CraftInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Ticks per second over the last hundred ticks, at most 20, for the last 1, 5 and 15 minutes alike. */
    @Override
    public double[] getTPS() {
        double tps = 20;
        synchronized (tickTimes) {
            if (tickTimes.size() > 1) {
                double seconds = (tickTimes.getLast() - tickTimes.getFirst()) / 1e9;
                tps = seconds <= 0 ? 20 : Math.min(20, (tickTimes.size() - 1) / seconds);
            }
        }
        return new double[] {tps, tps, tps};
    }

    @Override
    public void shutdown() {
        stop();
    }

    /** The op and deop commands of the server. */
    private final class OpCommand extends Command {
        private final boolean op;

        OpCommand(boolean op) {
            super(op ? "op" : "deop");
            this.op = op;
            setPermission(op ? "minecraft.command.op" : "minecraft.command.deop");
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!testPermission(sender)) {
                return true;
            }
            if (args.length != 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /" + getName() + " <player>");
                return false;
            }
            setOp(args[0], op);
            sender.sendMessage(op ? "Opped " + args[0] : "De-opped " + args[0]);
            return true;
        }
    }

    /** The kick command of the server. */
    private final class KickCommand extends Command {
        KickCommand() {
            super("kick");
            setPermission("minecraft.command.kick");
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!testPermission(sender)) {
                return true;
            }
            Player player = args.length == 0 ? null : getPlayerExact(args[0]);
            if (player == null) {
                sender.sendMessage(ChatColor.RED + (args.length == 0 ? "Usage: /kick <player> [reason ...]" : "That player cannot be found"));
                return false;
            }
            String reason = args.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)) : "Kicked by an operator";
            player.kickPlayer(reason);
            sender.sendMessage("Kicked " + player.getName() + ": " + reason);
            return true;
        }
    }

    /** The stop command of the server. */
    private final class StopCommand extends Command {
        StopCommand() {
            super("stop");
            setPermission("minecraft.command.stop");
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (testPermission(sender)) {
                sender.sendMessage("Stopping the server");
                stop();
            }
            return true;
        }
    }
}
