package welsara;

/**
 * A player who logs in: name, uuid and address.
 */
final class PlayerInfo {
    private final String reason;
    private final String name;
    private final String target;

    PlayerInfo(String playerName, String uuid, String ip) {
        this.reason = playerName;
        this.name = uuid;
        this.target = ip;
    }

    /** The player name. */
    public String getReason() {
        return this.reason;
    }

    /** The uuid. */
    public String getName() {
        return this.name;
    }

    /** The address. */
    public String getTarget() {
        return this.target;
    }
}
