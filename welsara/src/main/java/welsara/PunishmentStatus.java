package welsara;

final class PunishmentStatus {

    private PunishmentStatus() {
    }

    // Active and not yet run out
    public static boolean isActive(Punishment punishment) {
        return punishment.isActive() && !punishment.isExpired();
    }
}
