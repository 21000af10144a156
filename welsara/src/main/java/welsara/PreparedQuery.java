package welsara;

import java.io.Closeable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement prepared on a database session, with its text.
 */
final class PreparedQuery implements Closeable {
    private final String sql;
    private final PreparedStatement statement;

    PreparedQuery(String sql, PreparedStatement statement) {
        this.sql = sql;
        this.statement = statement;
    }

    public String getSql() {
        return this.sql;
    }

    public PreparedStatement getStatement() {
        return this.statement;
    }

    @Override
    public void close() {
        try {
            this.statement.close();
        } catch (SQLException e) {
            throw PunishmentDatabase.rethrow(e);
        }
    }
}
