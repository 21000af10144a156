package welsara;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the importers that read punishments from another plugin's database.
 */
abstract class AbstractImporter {
    private final Platform plugin;
    private final String name;
    private final AtomicInteger importedCounter = new AtomicInteger();
    private final AtomicInteger flaggedCounter = new AtomicInteger();

    interface ErrorHandler {
        void handle(Exception error);
    }

    interface DateReader {
        Date parse(ResultSet result, String column) throws SQLException;
    }

    protected AbstractImporter(Platform plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    public abstract void importData(String table, PlatformSender sender, PunishmentDatabase database, Connection connection, boolean silent) throws SQLException;

    public boolean accepts(String argument) {
        return StringUtils.equals(argument, this.name, true);
    }

    // Imports from the table of the source database and reports the counts
    public void run(String table, PlatformSender sender, Connection source) throws SQLException {
        PunishmentDatabase database = ((ConnectionHolder) this.plugin.getService(ConnectionHolder.class)).openDatabase();
        try {
            importData(table, sender, database, source, false);
        } finally {
            database.close();
        }
        CommandInfo.sendMessage(sender, ServerConstants.PRIMARY + this.importedCounter.get() + " / " + this.flaggedCounter.get());
    }

    public Platform getPlugin() {
        return this.plugin;
    }

    public Logger getLogger() {
        return this.plugin.getLogger();
    }

    public AtomicInteger getImportedCounter() {
        return this.importedCounter;
    }

    public AtomicInteger getFlaggedCounter() {
        return this.flaggedCounter;
    }

    public ErrorHandler getErrorHandler() {
        return error -> getLogger().log(Level.WARNING, String.valueOf(error), error);
    }

    public DateReader getDateParser() {
        return ((PunishmentNotifier) this.plugin.getService(PunishmentNotifier.class))::readDate;
    }

    // The name the server knows for the uuid, if any
    public String lookupName(UUID uuid) {
        return UuidResolver.INSTANCE.lookupName(uuid.toString());
    }
}
