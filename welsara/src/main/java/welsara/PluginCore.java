package welsara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PluginCore for WelsaRa.
 */
/* package-private */ class PluginCore {

	/**
	 * Get Version info of the plugin.
	 * @return the version line logged on disable
	 */
	public String getVersion() {
		return 'v' + plugin.getPluginVersion() + messages[3];
	}

	/**
	 * Get version info together with the plugin details.
	 * @return the version line logged on enable
	 */
	public String getVersionInfo() {
		return 'v' + plugin.getPluginVersion() + messages[4] + plugin.getBuildDetails() + messages[5];
	}

	/**
	 * @return the senders of the hook storage, or the default array without one
	 */
	public PlatformSender[] getWorlds() {
		return hooks != null ? hooks.getSenders() : PlatformSender.NONE;
	}

	/**
	 * Config loaded on enable
	 */
	protected ConfigFile session;

	/**
	 * The executor shut down on disable
	 */
	protected ThreadPoolExecutor executor;
	
	/**
	 * Sender obtained from the plugin on enable
	 */
	protected PlatformSender world;
	/**
	 * Listener repository
	 */
	protected Repository listeners;
	/**
	 * Controller
	 */
	protected Controller controller;
	/**
	 * Hook storage
	 */
	protected Storage hooks;
	/**
	 * Modules of the plugin
	 */
	protected Component[] modules = Platform.DEFAULT_COMPONENTS;
	/**
	 * A ConcurrentHashMap cache
	 */
	protected Map cache = new ConcurrentHashMap();
	/**
	 * Enabled state
	 */
	protected AtomicBoolean enabled = new AtomicBoolean(false);
	/**
	 * Enabling state
	 */
	protected AtomicBoolean enabling = new AtomicBoolean(false);
	/**
	 * Disabling state
	 */
	protected AtomicBoolean disabling = new AtomicBoolean(false);

	/**
	 * Time in milliseconds when the plugin was enabled
	 */
	protected long startTime;
	/**
	 * @param plugin - your plugin instance
	 */
	public PluginCore(Platform plugin) {
		this.plugin = plugin;
		this.listeners = new Repository(plugin);
	}
	
	protected boolean ready;
	
	/**
	 * @return uptime (epoch_ms - Epoch that plugin started)
	 */
	public long getUptime() {
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * @return number of hooks
	 */
	public int getHookCount() {
		return hooks != null ? hooks.count() : 0;
	}

	/**
	 * @param className String classname
	 * @param modules modules for the plugin
	 * @return  true if found.
	 */
	public boolean isClassAvailable(String className, PluginModule[] modules) {
		try {
			Class.forName(className);
			plugin.registerModules(modules);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public Component[] getModules() {
		return HookFilter.filter(plugin);
	}
	
	private final Platform plugin;
	
	public void disable() {
		if (enabling.get()) {
			plugin.getLogger().severe(messages[2]);
			return;
		}
		disabling.set(true);
		enabled.set(false);
		ready = false;
		
		for (Component module: modules) {
			module.unload();
		}
		
		plugin.shutdownServices();
		plugin.clearState();
		
		session = null;
		cache.clear();
		
		if (executor != null) {
			try {
				executor.shutdown();
				executor.awaitTermination(2L, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		plugin.getLogger().info(getVersion());
		
		world = null;
		executor = null;

		disabling.set(false);
	}
	
	/**
	 * Method that gets called by the plugin and sets stuff up.
	 */
	public void enable() {
		if (enabled.get()) {
			plugin.getLogger().warning(messages[0]);
			disable();
		}
		
		startTime = System.currentTimeMillis();
		enabled.set(true);
		enabling.set(true);
		
		world = plugin.getWorld();
		
		try {
			plugin.load(messages[1]);
		} catch(Exception any_exception) {
			any_exception.printStackTrace();
		}

		session = plugin.loadConfig();
		
		reloadModules();
		
		plugin.getLogger().info(getVersionInfo());
		
		listeners.setup(false);
		
		ready = true;
		enabling.set(false);
	}
	

	public void reloadModules() {
		modules = plugin.getComponents();

		Component[] reloadable = plugin.getReloadableComponents();
		for(Component module : reloadable) {
			module.load();
		}
	}
	
	public Component getModule(Class clazz) {
		for (Component module: modules) {
			if (module.getClass() == clazz)
				return module;
		}
		return null;
	}

	private static String[] messages;

	private static final String EMPTY_A = "";
	private static final String BANNER_A = "###########################################################";
	private static final String EMPTY_B = "";
	private static final String EMPTY_C = "";
	private static final String EMPTY_D = "";
	private static final String EMPTY_E = "";
	private static final String EMPTY_F = "";
	private static final String EMPTY_G = "";
	private static final String EMPTY_H = "";
	private static final String BANNER_B = "###########################################################";

	static {
		initMessages();
	}

	private static final void initMessages() {
		messages = new String[] {
			StringDecoder.decode("", 1409515389),
			StringDecoder.decode("", 445411705),
			StringDecoder.decode("", -1191679890),
			StringDecoder.decode("", -452243003),
			StringDecoder.decode("", 1544383375),
			StringDecoder.decode("", -1758902560)
		};
	}

}
