package welsara;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Imports punishments from another database: the importer named by the first argument,
 * the JDBC address by the second, the table by the third.
 */
final class DatabaseArgsTask implements Runnable {
    private final WelsaRaCommand command;
    private final Platform plugin;
    private final ConnectionHolder holder;
    private final PlatformSender sender;
    private final String[] args;

    DatabaseArgsTask(WelsaRaCommand command, Platform plugin, ConnectionHolder holder, PlatformSender sender, String[] args) {
        this.command = command;
        this.plugin = plugin;
        this.holder = holder;
        this.sender = sender;
        this.args = args;
    }

    @Override
    public void run() {
        AbstractImporter importer = new DatabaseImporter(this.plugin);
        if (!importer.accepts(this.args[1]) || this.args.length < 4) {
            CommandInfo.sendMessage(this.sender, MessageTemplates.NOT_ENOUGH_ARGUMENTS);
            return;
        }
        try (Connection source = DriverManager.getConnection(this.args[2])) {
            importer.run(this.args[3], this.sender, source);
        } catch (SQLException e) {
            this.holder.handleError(e);
        }
    }
}
