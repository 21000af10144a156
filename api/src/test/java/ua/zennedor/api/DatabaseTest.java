package ua.zennedor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import ua.zennedor.api.utils.Database;

/**
 * Database against the MariaDB server that .ci/run starts; the server and the account come from the system properties
 * db.host, db.port, db.name, db.user and db.password, else from DB_HOST... in the environment.
 */
class DatabaseTest {
    private static String setting(String name, String fallback) {
        String value = System.getProperty("db." + name, System.getenv("DB_" + name.toUpperCase()));
        return value != null ? value : fallback;
    }

    private static Database database(String password) {
        return new Database(setting("host", "localhost"), Integer.parseInt(setting("port", "3306")), setting("name", "plugins_test"),
                setting("user", "plugins"), password);
    }

    @Test
    void databaseRunsAnUpdateAndAQuery() throws SQLException {
        Database database = database(setting("password", "plugins"));
        database.executeUpdate("DROP TABLE IF EXISTS api_scores");
        database.executeUpdate("CREATE TABLE api_scores (name VARCHAR(16) PRIMARY KEY, score INT)");
        assertEquals(1, database.executeUpdate("INSERT INTO api_scores VALUES (?, ?)", "Alice", 5));
        assertEquals(1, database.executeUpdate("UPDATE api_scores SET score = score + ? WHERE name = ?", 3, "Alice"));

        try (ResultSet result = database.executeQuery("SELECT score FROM api_scores WHERE name = ?", "Alice")) {
            assertTrue(result.next());
            assertEquals(8, result.getInt("score"));
            assertFalse(result.next());
        }
        database.disconnect();
        assertFalse(database.isConnected());
    }

    @Test
    void aRefusedConnectionFailsTheStatement() {
        Database database = database("not the password");
        assertThrows(SQLException.class, () -> database.executeUpdate("SELECT 1"));
        assertFalse(database.isConnected());
    }
}
