package welsara;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * A command that prints a list of punishments, as many as asked for.
 */
interface ArgumentLimiter {
    CharSequence getHeader();

    default int resolveLimit(Platform plugin, String[] args, Collection list, int count) {
        return PunishmentListPrinter.limitedCount(this, plugin, args, list, count);
    }

    default void printList(PunishmentRecord record, String[] args, List list, CommandInfo info) throws SQLException {
        PunishmentListPrinter.sendPunishmentList(this, record, args, list, info);
    }
}
