package welsara;

/**
 * One step of a punishment template.
 */
final class HistoryEntry {
    private final String reason;

    HistoryEntry(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return this.reason;
    }
}
