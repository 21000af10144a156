/*
 * Wraps a single JDBC MySQL connection whose URL carries the user and password. Statements are
 * prepared with positional parameters, and the connection is reopened lazily whenever it is
 * missing, closed or invalid. Async updates run one at a time on a single-thread executor.
 * disconnect stops that executor from taking new work, then closes the connection.
 */
package ua.zennedor.api.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Database {

    private final String host;
    private Connection connection;
    private final ScheduledExecutorService executor;

    public Database(String address, int port, String database, String user, String password) {
        // The URL also requests Unicode with UTF-8 encoding.
        this.host = "JDBC:mysql://" + address + ":" + port + "/" + database + "?useUnicode=true&characterEncoding=utf-8&user=" + user + "&password=" + password;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void connect() throws SQLException {
        // Does nothing when the current connection still validates.
        if (isConnected()) return;
        connection = DriverManager.getConnection(host);
    }

    public void disconnect() {
        // shutdown lets already queued updates run but makes later executeUpdateAsync calls throw
        // RejectedExecutionException.
        executor.shutdown();
        if (isConnected())
            try {
                connection.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
    }

    private Connection getConnection() {
        // Returns null instead of throwing, so getPreparedStatement can raise its own
        // SQLException.
        if (!isConnected())
            try {
                connect();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return null;
            }
        return connection;
    }

    public boolean isConnected() {
        try {
            // isValid waits up to 2 seconds. Because getConnection calls this before every
            // statement, each statement pays for a validity check.
            return connection != null && !connection.isClosed() && connection.isValid(2);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private PreparedStatement getPreparedStatement(String request, Object... objs) throws SQLException {
        Connection connection = getConnection();
        if (connection == null) throw new SQLException("Не удалось подключиться к базе данных!");
        PreparedStatement ps = connection.prepareStatement(request);
        for (int i = 0; i < objs.length; i++)
            ps.setObject(i + 1, objs[i]);
        return ps;
    }

    public ResultSet executeQuery(String request, Object... objs) throws SQLException {
        // Unlike executeUpdate, there is no try-with-resources here, since closing the statement
        // would also close the returned ResultSet.
        return getPreparedStatement(request, objs).executeQuery();
    }

    public int executeUpdate(String request, Object... objs) throws SQLException {
        // The statement is closed after the update; the result is the affected row count.
        try (PreparedStatement ps = getPreparedStatement(request, objs)) {
            return ps.executeUpdate();
        }
    }

    public void executeUpdateAsync(String request, Object... objs) {
        executor.execute(() -> {
            try {
                // Errors are printed on the executor thread, and the caller receives neither a
                // result nor the exception.
                executeUpdate(request, objs);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

}
