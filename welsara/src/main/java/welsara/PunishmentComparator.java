package welsara;

import java.util.Comparator;

/**
 * Orders the cooldown entries that may apply to a punishment: the shortest first.
 */
final class PunishmentComparator implements Comparator<PunishmentEntry> {
    private final CommandInfo command;
    private final Punishment punishment;
    private final String reason;

    PunishmentComparator(CommandInfo command, Punishment punishment, String reason) {
        this.command = command;
        this.punishment = punishment;
        this.reason = reason;
    }

    @Override
    public int compare(PunishmentEntry first, PunishmentEntry second) {
        return Long.compare(first.getCooldown(), second.getCooldown());
    }
}
