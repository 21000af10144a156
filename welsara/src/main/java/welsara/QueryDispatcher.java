/*
 * Sends a PreparedQuery to the ConnectionHolder service, which it looks up in the plugin's service
 * registry on each call. executeStatement picks executeQuery, query or createQuery by testing
 * prefixes of the SQL text. executeQuery always calls query. executeUpdate calls update and closes
 * the query whether or not the update fails.
 */
package welsara;

import java.io.Closeable;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

final class QueryDispatcher {
    private static String[] MESSAGES;

    // Picks the execution path from the query's leading text.
    public static final ResultSet executeStatement(@NotNull PreparedQuery query) throws SQLException {
        ConnectionHolder holder = (ConnectionHolder) WelsaRaHolder.plugin.services().get(ConnectionHolder.class);
        ResultSet result;
        // A null SQL string skips the prefix tests and takes the same executeQuery path as the
        // final fallback.
        if (query.getSql() == null) {
            result = holder.executeQuery(query);
        } else if (StringUtils.startsWith(query.getSql(), MESSAGES[0], false, 2, (Object) null)) {
            result = holder.query(query);
        } else if (StringUtils.startsWith(query.getSql(), MESSAGES[1], false, 2, (Object) null) || StringUtils.startsWith(query.getSql(), MESSAGES[2], false, 2, (Object) null) || StringUtils.startsWith(query.getSql(), MESSAGES[3], false, 2, (Object) null) || StringUtils.startsWith(query.getSql(), MESSAGES[4], false, 2, (Object) null) || StringUtils.startsWith(query.getSql(), MESSAGES[5], false, 2, (Object) null)) {
            // Any of five prefixes sends the query to createQuery, and its result is cast to
            // ResultSet, so any other result type throws ClassCastException.
            result = (ResultSet) holder.createQuery(query);
        } else {
            result = holder.executeQuery(query);
        }

        return result;
    }

    public static final ResultSet executeQuery(@NotNull PreparedQuery query) throws SQLException {
        return ((ConnectionHolder) WelsaRaHolder.plugin.services().get(ConnectionHolder.class)).query(query);
    }

    // Runs the update and always closes the query afterwards.
    public static final int executeUpdate(@NotNull PreparedQuery query) throws IOException {
        ConnectionHolder holder = (ConnectionHolder) WelsaRaHolder.plugin.services().get(ConnectionHolder.class);
        Closeable closeable = (Closeable) query;
        // This holds the failure, if any, for closeFinally. It stays null when update succeeds.
        Throwable failure = (Throwable) null;

        int updated;
        try {
            updated = holder.update(query);
        } catch (Throwable e) {
            failure = e;
            // The failure is rethrown after it is recorded, so callers still get the original
            // exception.
            throw e;
        } finally {
            // This runs on both the success and failure paths, so the query is closed even when
            // update throws.
            Closeables.closeFinally(closeable, failure);
        }

        return updated;
    }

    private static final void initMessages() {
        MESSAGES = new String[]{StringDecoder.decode("", 1757110003), StringDecoder.decode("", 702125393), StringDecoder.decode("", 335965392), StringDecoder.decode("", 1646604671), StringDecoder.decode("", 199223806), StringDecoder.decode("", -264081006)};
    }

    static {
        // The prefix table loads here, before any dispatch method can index it.
        initMessages();
    }
}
