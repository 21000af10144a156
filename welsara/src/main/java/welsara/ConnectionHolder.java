package welsara;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.sql.Statement;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Opens the embedded H2 database in the data folder, keeps its schema, and hands out sessions.
 * The session of the work running on a thread is kept in {@link #getConnectionHolder()}.
 */
class ConnectionHolder extends Component {
    static final VersionFormat VERSION_FORMAT = new VersionFormat();
    private static final String SCHEMA = "PUBLIC";

    private final ThreadLocal<PunishmentDatabase> current = new ThreadLocal<>();
    private String url;
    private volatile boolean connected;
    private String timeZoneId = TimeZone.getDefault().getID();

    static final class VersionFormat {
        public String format(String version) {
            return "v" + version;
        }
    }

    ConnectionHolder(Platform plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        connect();
    }

    @Override
    public void onDisable() {
        disconnect();
    }

    public void connect() {
        File file = new File(this.plugin.getDataFolder(), "punishments");
        this.url = "jdbc:h2:" + file.getAbsolutePath();
        // The driver comes in the plugin's own jar, where DriverManager does not look for drivers by itself
        org.h2.Driver.load();
        try {
            PunishmentDatabase database = createSession(false);
            try {
                initialize(database, SCHEMA, false, false);
            } finally {
                database.close();
            }
            this.connected = true;
        } catch (SQLException e) {
            this.connected = false;
            report(e);
        }
    }

    public void disconnect() {
        this.connected = false;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public String getSchema() {
        return SCHEMA;
    }

    // Creates the tables; with reset, drops them first
    public void initialize(PunishmentDatabase database, String schema, boolean reset, boolean log) {
        try (Statement statement = database.getConnection().createStatement()) {
            if (reset) {
                statement.execute("DROP TABLE IF EXISTS " + schema + ".punishments");
                statement.execute("DROP TABLE IF EXISTS " + schema + ".names");
                statement.execute("DROP TABLE IF EXISTS " + schema + ".sync");
            }
            statement.execute("CREATE TABLE IF NOT EXISTS " + schema + ".punishments (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
                    + " type VARCHAR(16) NOT NULL, uuid VARCHAR(64), ip VARCHAR(64), reason VARCHAR(1024), operator VARCHAR(64),"
                    + " scope VARCHAR(64), source VARCHAR(64), server_name VARCHAR(64), start_time BIGINT NOT NULL, end_time BIGINT NOT NULL,"
                    + " template TINYINT NOT NULL, silent BOOLEAN NOT NULL, valid_later BOOLEAN NOT NULL, active BOOLEAN NOT NULL,"
                    + " until_time BIGINT NOT NULL)");
            statement.execute("CREATE TABLE IF NOT EXISTS " + schema + ".names (uuid VARCHAR(64) PRIMARY KEY, name VARCHAR(32),"
                    + " ip VARCHAR(64), seen BIGINT NOT NULL)");
            statement.execute("CREATE TABLE IF NOT EXISTS " + schema + ".sync (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
                    + " channel VARCHAR(32) NOT NULL, message VARCHAR(1024), sent BIGINT NOT NULL)");
            if (log) {
                this.plugin.getLogger().info("Database tables " + (reset ? "created anew" : "ready"));
            }
        } catch (SQLException e) {
            throw PunishmentDatabase.rethrow(e);
        }
    }

    /** A new session; the caller closes it. */
    public PunishmentDatabase createSession(boolean readOnly) throws SQLException {
        Connection connection = DriverManager.getConnection(this.url, "sa", "");
        connection.setReadOnly(readOnly);
        return new PunishmentDatabase(this, connection);
    }

    public PunishmentDatabase openDatabase() {
        try {
            return createSession(false);
        } catch (SQLException e) {
            throw PunishmentDatabase.rethrow(e);
        }
    }

    public ThreadLocal<PunishmentDatabase> getConnectionHolder() {
        return this.current;
    }

    /** The session of the work on this thread, or a new one. */
    public PunishmentDatabase currentConnection() {
        PunishmentDatabase database = this.current.get();
        return database != null && !database.isClosed() ? database : openDatabase();
    }

    public ResultSet query(PreparedQuery query) throws SQLException {
        return query.getStatement().executeQuery();
    }

    public ResultSet executeQuery(PreparedQuery query) throws SQLException {
        PreparedStatement statement = query.getStatement();
        return statement.execute() ? statement.getResultSet() : null;
    }

    // Runs a change and returns the keys it generated
    public ResultSet createQuery(PreparedQuery query) throws SQLException {
        PreparedStatement statement = query.getStatement();
        statement.executeUpdate();
        return statement.getGeneratedKeys();
    }

    public int update(PreparedQuery query) {
        try {
            return query.getStatement().executeUpdate();
        } catch (SQLException e) {
            throw PunishmentDatabase.rethrow(e);
        }
    }

    /** This server as the database knows it. */
    public KeyedRecord getRecord() {
        ConfigSettings settings = ((ConfigService) this.plugin.getService(ConfigService.class)).getSettings();
        return new KeyedRecord(1L, settings.getServerId(), settings.getVersion());
    }

    // The database as a whole, with its counts
    public Target getTarget() {
        PunishmentDatabase database = openDatabase();
        try {
            return new Target(getSchema(), null, database.countPunishments());
        } finally {
            database.close();
        }
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getLocalName() {
        return ((ConfigService) this.plugin.getService(ConfigService.class)).getSettings().getServerName();
    }

    public String getServerName(PlatformSender sender) {
        return sender.getServerName();
    }

    public String getDefaultServerName() {
        return getLocalName();
    }

    /** Offline targets are queued until they come online. */
    public boolean isQueueEnabled() {
        return Boolean.parseBoolean(this.plugin.getMainConfig().getString("queue", "false"));
    }

    public void callEvent(Event event) {
        ((ConfigService) this.plugin.getService(ConfigService.class)).log((byte) 5, String.valueOf(event));
    }

    public void dispatch(Action action) {
        this.plugin.execute(action::run);
    }

    public void report(Throwable error) {
        this.plugin.getLogger().log(Level.SEVERE, String.valueOf(error), error);
    }

    /** Whether the error is one that a later try may not meet again. */
    public boolean isRecoverableError(Throwable error) {
        return error instanceof SQLTransientException;
    }

    // Reports a database error; other errors are left to the caller
    public boolean handleError(Throwable error) {
        report(error);
        return error instanceof SQLException;
    }
}
