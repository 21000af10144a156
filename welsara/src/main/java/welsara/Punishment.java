package welsara;

/**
 * One stored punishment: who, why, by whom, where and for how long.
 * An end time of zero or less means it does not run out.
 */
final class Punishment {
    private long id;
    private final PunishmentType type;
    private final String uuid;
    private final String ip;
    private final CharSequence reason;
    private final String operator;
    private final String scope;
    private final String source;
    private final String serverName;
    private final long start;
    private final long end;
    private final byte template;
    private final boolean silent;
    private final boolean validLater;
    private final boolean active;
    private final long until;

    public Punishment(PunishmentType type, String uuid, String ip, CharSequence reason, String operator, String scope, String source,
            String serverName, long start, long end, byte template, boolean silent, boolean validLater, boolean active, long until) {
        this.type = type;
        this.uuid = uuid;
        this.ip = ip;
        this.reason = reason == null ? "" : reason;
        this.operator = operator;
        this.scope = scope;
        this.source = source;
        this.serverName = serverName;
        this.start = start;
        this.end = end;
        this.template = template;
        this.silent = silent;
        this.validLater = validLater;
        this.active = active;
        this.until = until;
    }

    // Bit 14 of the mask selects the default "until" of zero
    public Punishment(PunishmentType type, String uuid, String ip, CharSequence reason, String operator, String scope, String source,
            String serverName, long start, long end, byte template, boolean silent, boolean validLater, boolean active, long until,
            int mask, ConstructorMarker marker) {
        this(type, uuid, ip, reason, operator, scope, source, serverName, start, end, template, silent, validLater, active,
                (mask & 16384) != 0 ? 0L : until);
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PunishmentType getType() {
        return this.type;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getIdentifier() {
        return this.uuid;
    }

    public String getTarget() {
        return this.uuid;
    }

    public String getTargetId() {
        return this.uuid;
    }

    public String getIp() {
        return this.ip;
    }

    public CharSequence getReason() {
        return this.reason;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getExecutorUuid() {
        return this.operator;
    }

    public String getTargetName() {
        return this.operator;
    }

    public String getScope() {
        return this.scope;
    }

    public String getServerScope() {
        return this.scope;
    }

    public String getServer() {
        return this.scope;
    }

    public String getSource() {
        return this.source;
    }

    public String getServerName() {
        return this.serverName;
    }

    public long getStart() {
        return this.start;
    }

    public long getDate() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    public long getUntil() {
        return this.until;
    }

    public byte getByte() {
        return this.template;
    }

    public int getSequence() {
        return this.template;
    }

    public String getTemplate() {
        return this.template < 0 ? null : String.valueOf(this.template & 255);
    }

    public boolean isSilent() {
        return this.silent;
    }

    public boolean isValidLater() {
        return this.validLater;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isDeleted() {
        return !this.active;
    }

    public boolean isPermanent() {
        return this.end <= 0L;
    }

    public boolean isExpiredAt(long now) {
        return !isPermanent() && this.end <= now;
    }

    public boolean isExpired() {
        return isExpiredAt(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "Punishment{id=" + this.id + ", type=" + this.type + ", uuid=" + this.uuid + ", reason=" + this.reason
                + ", operator=" + this.operator + ", scope=" + this.scope + ", start=" + this.start + ", end=" + this.end
                + ", active=" + this.active + '}';
    }
}
