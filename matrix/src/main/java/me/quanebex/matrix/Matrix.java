package me.quanebex.matrix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: creates the managers the rest of the code reaches through {@link #getInstance()}.
 */
public class Matrix extends JavaPlugin {
    private static Matrix instance;
    /** The class loader that loaded the plug-in's classes. */
    public static ClassLoader pluginClassLoader;

    private ClientBlockManager clientBlockManager;
    private ChunkManager chunkManager;
    private MatrixLogger matrixLogger;
    private ExecutorService asyncPool;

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
        clientBlockManager = new ClientBlockManager();
        chunkManager = new ChunkManager();
        log("Matrix " + getDescription().getVersion() + " enabled");
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        Bukkit.getScheduler().cancelTasks(this);
        if (asyncPool != null) {
            asyncPool.shutdown();
        }
        if (matrixLogger != null) {
            matrixLogger.close();
        }
        log("Matrix disabled");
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
}
