package welsara;

import java.util.logging.Level;

/**
 * Settings, templates, debug level and error logging of the plugin.
 */
class ConfigService extends Component {
    private ConfigSettings settings;
    private ConfigFile fileConfig;
    private SettingsLoader backend;
    private Database history;
    private GeoIpLookup geoLookup;
    private byte debugLevel;
    private int flags;
    private boolean reloading;
    private String warning;
    private String warningDetail;
    private final ThreadLocal dateFormats = ThreadLocal.withInitial(() -> new DateFormatHolder(MessageTemplates.DATE_PATTERN.toString()));

    ConfigService(Platform plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        if (this.settings != null && !this.reloading) {
            return;
        }
        this.reloading = false;
        this.fileConfig = this.plugin.getMainConfig();
        this.settings = new ConfigSettings(this.plugin, this.fileConfig);
        this.debugLevel = (byte) ((Number) this.fileConfig.get("debug", 0)).intValue();
        Throwable error = this.fileConfig.getLoadError();
        this.warning = error == null ? null : String.valueOf(error.getMessage());
        this.warningDetail = error == null ? null : error.toString();
        if (this.history == null) {
            this.history = new Database(this.plugin, null, false, 2, null);
        }
        this.backend = new SettingsLoader(this.plugin, null, 2, null).reloadSettings();
    }

    @Override
    public void onDisable() {
        this.reloading = true;
    }

    public void beginReload() {
        this.reloading = true;
    }

    public ConfigSettings getSettings() {
        return this.settings;
    }

    public void setSettings(ConfigSettings settings) {
        this.settings = settings;
    }

    public void setFileConfig(ConfigFile fileConfig) {
        this.fileConfig = fileConfig;
    }

    public SettingsLoader getBackend() {
        return this.backend;
    }

    /** The messages file. */
    public ConfigFile getMessages() {
        return this.backend == null ? null : this.backend.getConfig();
    }

    /** The punishment templates. */
    public Database getHistory() {
        return this.history;
    }

    public GeoIpLookup getGeoLookup() {
        return this.geoLookup;
    }

    public ThreadLocal getDateFormats() {
        return this.dateFormats;
    }

    public String getWarning() {
        return this.warning;
    }

    public String getWarningDetail() {
        return this.warningDetail;
    }

    // The integrity check of the commands is always on
    public boolean isChecksumEnabled() {
        return true;
    }

    public boolean isDisabled() {
        return this.settings == null || !this.settings.isEnabled();
    }

    public byte getDebugState() {
        return this.debugLevel;
    }

    public int getDebugFlags() {
        return this.flags;
    }

    public void setFlag(byte flag, boolean set) {
        this.flags = set ? this.flags | (1 << flag) : this.flags & ~(1 << flag);
    }

    public boolean isDebug() {
        return this.debugLevel > 0;
    }

    public boolean isDebugEnabled(byte level) {
        return this.debugLevel >= level;
    }

    public void debug(Object message) {
        if (isDebug()) {
            log(message);
        }
    }

    public void info(Object message) {
        this.plugin.getLogger().info(String.valueOf(message));
    }

    public void log(Object message) {
        this.plugin.getLogger().info(String.valueOf(message));
    }

    public void logObject(Object message) {
        log(message);
    }

    public void log(byte level, String message) {
        if (isDebugEnabled(level)) {
            log(message);
        }
    }

    public void log(String message, int level) {
        log((byte) level, message);
    }

    public void log(Throwable error, int level) {
        logError(error, level);
    }

    public void log(String message, Throwable error) {
        logError(message, error);
    }

    public void logError(Throwable error, int level) {
        this.plugin.getLogger().log(level > 0 ? Level.WARNING : Level.SEVERE, String.valueOf(error), error);
    }

    public void logError(String message, Throwable error) {
        this.plugin.getLogger().log(Level.SEVERE, message, error);
    }

    // Bit 2 of the mask selects the default level
    public static void logError$default(ConfigService service, Throwable error, int level, int mask, Object marker) {
        service.logError(error, (mask & 2) != 0 ? 0 : level);
    }
}
