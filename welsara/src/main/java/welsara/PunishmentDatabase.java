package welsara;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A session on the punishment database: punishments, the names players were seen with,
 * and the messages for the other servers.
 */
final class PunishmentDatabase implements Closeable {
    private static final String GLOBAL_SCOPE = "*";
    private static final String COLUMNS = "type, uuid, ip, reason, operator, scope, source, server_name, start_time, end_time, template, silent, valid_later, active, until_time";
    private static volatile int batchSize = 1;

    private final ConnectionHolder holder;
    private final Connection connection;

    PunishmentDatabase(ConnectionHolder holder, Connection connection) {
        this.holder = holder;
        this.connection = connection;
    }

    public static void setBatchSize(int size) {
        batchSize = size;
    }

    public Connection getConnection() {
        return this.connection;
    }

    public boolean isClosed() {
        try {
            return this.connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    @Override
    public void close() {
        try {
            this.connection.close();
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public long getTime() {
        return currentTime();
    }

    public long getAdjustedTime() {
        return currentTime();
    }

    public PreparedQuery prepare(CharSequence sql) {
        try {
            return new PreparedQuery(sql.toString(), this.connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS));
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public void save(Punishment punishment) {
        add(punishment);
    }

    // Stores the punishment and gives it the id the database chose
    public void add(Punishment punishment) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "INSERT INTO punishments (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            statement.setString(1, punishment.getType().getTable());
            statement.setString(2, punishment.getUuid());
            statement.setString(3, punishment.getIp());
            statement.setString(4, punishment.getReason().toString());
            statement.setString(5, punishment.getOperator());
            statement.setString(6, punishment.getScope());
            statement.setString(7, punishment.getSource());
            statement.setString(8, punishment.getServerName());
            statement.setLong(9, punishment.getStart());
            statement.setLong(10, punishment.getEnd());
            statement.setByte(11, punishment.getByte());
            statement.setBoolean(12, punishment.isSilent());
            statement.setBoolean(13, punishment.isValidLater());
            statement.setBoolean(14, punishment.isActive());
            statement.setLong(15, punishment.getUntil());
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                if (keys.next()) {
                    punishment.setId(keys.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // A punishment like the given one, given by someone else for another reason
    public void addPunishment(String operator, String operatorName, String reason, Punishment punishment, boolean active) {
        add(new Punishment(punishment.getType(), punishment.getUuid(), punishment.getIp(), reason, operator, punishment.getScope(),
                operatorName, punishment.getServerName(), currentTime(), punishment.getEnd(), punishment.getByte(), punishment.isSilent(),
                punishment.isValidLater(), active, punishment.getUntil()));
    }

    /**
     * The newest punishment of the player (by uuid, or also by address) of the kind (any when null)
     * that applies on the server; unless inactive ones are asked for, only one still in force.
     */
    public Punishment findPunishment(String uuid, String ip, PunishmentType type, String server, boolean byIp, boolean inactive) {
        String sql = "SELECT * FROM punishments WHERE (uuid = ? OR (? AND ip IS NOT NULL AND ip = ?))"
                + " AND (CAST(? AS VARCHAR) IS NULL OR type = ?)"
                + " AND (scope IS NULL OR scope = ? OR CAST(? AS VARCHAR) IS NULL OR scope = ?)"
                + (inactive ? "" : " AND active AND (end_time <= 0 OR end_time > ?)")
                + " ORDER BY start_time DESC, id DESC LIMIT 1";
        try (PreparedStatement statement = this.connection.prepareStatement(sql)) {
            String typeKey = type == null ? null : type.getTable();
            statement.setString(1, uuid);
            statement.setBoolean(2, byIp && ip != null);
            statement.setString(3, ip);
            statement.setString(4, typeKey);
            statement.setString(5, typeKey);
            statement.setString(6, GLOBAL_SCOPE);
            statement.setString(7, server);
            statement.setString(8, server);
            if (!inactive) {
                statement.setLong(9, currentTime());
            }
            List<Punishment> found = readPunishments(statement.executeQuery(), typeKey);
            return found.isEmpty() ? null : found.get(0);
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public Punishment findPunishment(String uuid, String ip, PunishmentType type, String server, boolean byIp) {
        return findPunishment(uuid, ip, type, server, byIp, false);
    }

    // Bits of the mask select the defaults: no address, any kind, any server, by uuid only, in force only
    public static Punishment findPunishment$default(PunishmentDatabase database, String uuid, String ip, PunishmentType type, String server,
            boolean byIp, boolean inactive, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ip = null;
        }
        if ((mask & 4) != 0) {
            type = null;
        }
        if ((mask & 8) != 0) {
            server = null;
        }
        if ((mask & 16) != 0) {
            byIp = false;
        }
        if ((mask & 32) != 0) {
            inactive = false;
        }
        return database.findPunishment(uuid, ip, type, server, byIp, inactive);
    }

    public Punishment findRecentByExecutor(String operator, PunishmentType type, String scope) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "SELECT * FROM punishments WHERE operator = ? AND type = ? AND (scope IS NULL OR scope = ?) ORDER BY start_time DESC, id DESC LIMIT 1")) {
            statement.setString(1, operator);
            statement.setString(2, type.getTable());
            statement.setString(3, scope);
            List<Punishment> found = readPunishments(statement.executeQuery(), type.getTable());
            return found.isEmpty() ? null : found.get(0);
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // Whether the player is exempt from punishments of the kind, by the name last seen with the uuid, or by the uuid
    public boolean exists(String uuid, PunishmentType type) {
        PunishmentRecord record = getRecord(uuid);
        String name = record != null && record.getName() != null ? record.getName() : uuid;
        return ((PunishmentNotifier) this.holder.plugin.getService(PunishmentNotifier.class)).matchesPunishment(name, uuid, type);
    }

    // Punishments of the kind on other accounts that used the player's address
    public List listPunishments(PlatformSender player, PunishmentType type, boolean activeOnly, int limit) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "SELECT * FROM punishments WHERE ip = ? AND uuid <> ? AND type = ?" + (activeOnly ? " AND active" : "")
                        + " ORDER BY start_time DESC LIMIT ?")) {
            statement.setString(1, player.getIp());
            statement.setString(2, player.getUuid());
            statement.setString(3, type.getTable());
            statement.setInt(4, limit);
            return readPunishments(statement.executeQuery(), type.getTable());
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public List readPunishments(ResultSet result, String table) {
        List<Punishment> punishments = new ArrayList<>();
        try (ResultSet rows = result) {
            while (rows.next()) {
                Punishment punishment = new Punishment(PunishmentType.valueOf(rows.getString("type").toUpperCase(java.util.Locale.ENGLISH)),
                        rows.getString("uuid"), rows.getString("ip"), rows.getString("reason"), rows.getString("operator"),
                        rows.getString("scope"), rows.getString("source"), rows.getString("server_name"), rows.getLong("start_time"),
                        rows.getLong("end_time"), rows.getByte("template"), rows.getBoolean("silent"), rows.getBoolean("valid_later"),
                        rows.getBoolean("active"), rows.getLong("until_time"));
                punishment.setId(rows.getLong("id"));
                punishments.add(punishment);
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
        return punishments;
    }

    public long getLastId(PunishmentType type) {
        try (PreparedStatement statement = this.connection.prepareStatement("SELECT COALESCE(MAX(id), 0) FROM punishments WHERE type = ?")) {
            statement.setString(1, type.getTable());
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // How many punishments from the template the player already has: the step that comes next
    public int getTemplateIndex(PunishmentHistory template, String uuid) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "SELECT COUNT(*) FROM punishments WHERE uuid = ? AND type = ? AND template = ?")) {
            statement.setString(1, uuid);
            statement.setString(2, template.getType().getTable());
            statement.setByte(3, template.getId());
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public PunishmentStats countPunishments() {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "SELECT COUNT(*), COUNT(CASE WHEN active AND (end_time <= 0 OR end_time > ?) THEN 1 END),"
                        + " COUNT(CASE WHEN type = ? THEN 1 END) FROM punishments")) {
            statement.setLong(1, currentTime());
            statement.setString(2, PunishmentType.GENERIC.getTable());
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return new PunishmentStats(result.getInt(1), result.getInt(2), result.getInt(3));
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // Drops the punishments that ran out or were lifted; with all, the lifted ones too
    public void cleanup(boolean all) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "DELETE FROM punishments WHERE (end_time > 0 AND end_time <= ?)" + (all ? " OR NOT active" : ""))) {
            statement.setLong(1, currentTime());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public void saveName(String name, String uuid, String ip, boolean keepAddress) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "MERGE INTO names (uuid, name, ip, seen) KEY (uuid) VALUES (?, ?, COALESCE(?, (SELECT ip FROM names WHERE uuid = ?)), ?)")) {
            statement.setString(1, uuid);
            statement.setString(2, name);
            statement.setString(3, keepAddress ? null : ip);
            statement.setString(4, uuid);
            statement.setLong(5, currentTime());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // The player last seen under the name or with the uuid
    public PunishmentRecord getRecord(String key) {
        try (PreparedStatement statement = this.connection.prepareStatement(
                "SELECT name, uuid, ip, seen FROM names WHERE uuid = ? OR LOWER(name) = LOWER(?) ORDER BY seen DESC LIMIT 1")) {
            statement.setString(1, key);
            statement.setString(2, key);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? new PunishmentRecord(result.getString(1), result.getString(2), result.getString(3), new Date(result.getLong(4))) : null;
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public PunishmentRecord findRecord(String name) {
        return getRecord(name);
    }

    public PunishmentRecord lookupRecord(String uuid) {
        return getRecord(uuid);
    }

    public String findName(String uuid) {
        PunishmentRecord record = getRecord(uuid);
        return record == null ? null : record.getName();
    }

    // The player was shown the punishments of his other accounts
    public void markTarget(String name) {
        try (PreparedStatement statement = this.connection.prepareStatement("UPDATE names SET seen = ? WHERE LOWER(name) = LOWER(?)")) {
            statement.setLong(1, currentTime());
            statement.setString(2, name);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // A message for the other servers that share the database
    public void send(SyncChannel channel, String message) {
        try (PreparedStatement statement = this.connection.prepareStatement("INSERT INTO sync (channel, message, sent) VALUES (?, ?, ?)")) {
            statement.setString(1, channel.name());
            statement.setString(2, message);
            statement.setLong(3, currentTime());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    // Shows the message where the target reaches, here and, through the database, on the other servers
    public static void broadcast(PunishmentDatabase database, Target target, CharSequence message, long delay, int mask, Object marker) {
        database.send(SyncChannel.BROADCAST, target.getName() + ':' + message);
        ((PunishmentNotifier) database.holder.plugin.getService(PunishmentNotifier.class)).sendBroadcast(message, target);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
