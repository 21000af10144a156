package welsara;

final class PunishmentStats {
    private final int total;
    private final int active;
    private final int warnings;

    PunishmentStats(int total, int active, int warnings) {
        this.total = total;
        this.active = active;
        this.warnings = warnings;
    }

    public int getTotal() {
        return this.total;
    }

    public int getActive() {
        return this.active;
    }

    public int getWarnings() {
        return this.warnings;
    }
}
