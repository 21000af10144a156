package me.quanebex.matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.comphenix.protocol.ProtocolLibrary;

import me.quanebex.matrix.api.MatrixAPIBack;
import me.quanebex.matrix.api.MatrixAPIProvider;
import me.quanebex.matrix.compatibility.modules.VMReg;
import me.quanebex.matrix.compatibility.modules.WorldGuardHooker;
import me.quanebex.matrix.compatibility.modules.crazyenchantments.CrazyEnchantmentsHooker;
import me.quanebex.matrix.condition.ConditionalCommands;
import me.quanebex.matrix.nms.NMSManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The plug-in: loads the configuration files, creates the managers the rest of the code reaches through
 * {@link #getInstance()}, and registers the listeners that feed the checks.
 */
public class Matrix extends JavaPlugin {
    private static Matrix instance;
    /** The class loader that loaded the plug-in's classes. */
    public static ClassLoader pluginClassLoader;

    private NMSManager nmsManager;
    private PlayerDataManager playerDataManager;
    private ClientBlockManager clientBlockManager;
    private ChunkManager chunkManager;
    private MatrixLogger matrixLogger;
    private ExecutorService asyncPool;
    private GuiSessionTracker guiManager;
    private PermissionManager permissionCache;
    private PacketListener packetListener;

    public static Matrix getInstance() {
        return instance;
    }

    public static void log(String message) {
        instance.getLogger().info(message);
    }

    @Override
    public void onEnable() {
        instance = this;
        pluginClassLoader = getClass().getClassLoader();
        asyncPool = Executors.newSingleThreadExecutor();
        matrixLogger = new MatrixLogger(getDataFolder());

        Config.load();
        Messages.load();
        new CheckConfigLoader().load();

        nmsManager = new NMSManager();
        try {
            nmsManager.load();
        } catch (RuntimeException e) {
            getLogger().log(Level.SEVERE, "The server version is not supported; the checks that need the server's internals will fail", e);
        }

        new TpsMonitor().runTaskTimer(this, 1, 1);
        clientBlockManager = new ClientBlockManager();
        chunkManager = new ChunkManager();
        playerDataManager = new PlayerDataManager();
        guiManager = new GuiSessionTracker();
        permissionCache = new PermissionManager();
        new PlayerMoveTracker();

        Bukkit.getPluginManager().registerEvents(new CheckListener(), this);
        // CheckEventListener repeats CheckListener's hooks; of its own it has only the free version's login limit
        CheckEventListener checkEventListener = new CheckEventListener();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void onLogin(PlayerLoginEvent event) {
                checkEventListener.onLogin(event);
            }
        }, this);
        Bukkit.getPluginManager().registerEvents(new GlideListener(), this);
        // The riptide event exists from 1.13 on
        if (ServerVersion.getMinorVersion() >= 13) {
            Bukkit.getPluginManager().registerEvents(new RiptideListener(), this);
        }
        Bukkit.getPluginManager().registerEvents(new KillAuraListener(), this);
        Bukkit.getPluginManager().registerEvents(new KillAuraViolationListener(), this);
        Bukkit.getPluginManager().registerEvents(new RiptideBoostListener(), this);
        Bukkit.getPluginManager().registerEvents(new ViolationCancelListener(), this);
        Bukkit.getPluginManager().registerEvents(new ViolationListener(), this);
        for (BukkitRunnable kickCooldown : new BukkitRunnable[] {new JoinCooldownListener(), new KickCooldownTracker(),
                new LoginCooldownTask(), new LoginThrottle(), new LoginTimeoutTracker(), new ReconnectGuard()}) {
            Bukkit.getPluginManager().registerEvents((Listener) kickCooldown, this);
            kickCooldown.runTaskTimer(this, 20, 20);
        }

        packetListener = new PacketListener();
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);

        MatrixCommand matrixCommand = new MatrixCommand();
        PluginCommand command = getCommand("matrix");
        command.setExecutor(matrixCommand);
        command.setTabCompleter(matrixCommand);
        new ConditionalCommands().enable();

        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            Bukkit.getPluginManager().registerEvents(new WorldGuardHooker(), this);
        }
        if (Bukkit.getPluginManager().getPlugin("CrazyEnchantments") != null) {
            Bukkit.getPluginManager().registerEvents(new CrazyEnchantmentsHooker(), this);
        }
        if (Bukkit.getPluginManager().getPlugin("VeinMiner") != null) {
            VMReg.load();
        }
        MatrixAPIProvider.register(new MatrixAPIBack());

        log("Matrix " + getDescription().getVersion() + " enabled");
    }

    @Override
    public void onDisable() {
        if (packetListener != null) {
            ProtocolLibrary.getProtocolManager().removePacketListener(packetListener);
        }
        HandlerList.unregisterAll(this);
        Bukkit.getScheduler().cancelTasks(this);
        if (asyncPool != null) {
            // the alert lines still queued are written before the log closes
            asyncPool.shutdown();
            try {
                asyncPool.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (matrixLogger != null) {
            matrixLogger.close();
        }
        log("Matrix disabled");
    }

    public NMSManager getNmsManager() {
        return nmsManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public ClientBlockManager getClientBlockManager() {
        return clientBlockManager;
    }

    public ChunkManager getChunkManager() {
        return chunkManager;
    }

    public MatrixLogger getMatrixLogger() {
        return matrixLogger;
    }

    public ExecutorService getAsyncPool() {
        return asyncPool;
    }

    public GuiSessionTracker getGuiManager() {
        return guiManager;
    }

    public PermissionManager getPermissionCache() {
        return permissionCache;
    }
}
