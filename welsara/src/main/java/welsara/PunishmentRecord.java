package welsara;

import java.util.Date;

/**
 * A player as the database knows him: name, uuid, last address and when he was seen.
 */
final class PunishmentRecord {
    private final String name;
    private final String uuid;
    private final String ip;
    private final Date date;

    public PunishmentRecord(String name, String uuid, String ip, Date date) {
        this.name = name;
        this.uuid = uuid;
        this.ip = ip;
        this.date = date;
    }

    public String getName() {
        return this.name;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getIp() {
        return this.ip;
    }

    public Date getDate() {
        return this.date;
    }

    @Override
    public String toString() {
        return "PunishmentRecord{name=" + this.name + ", uuid=" + this.uuid + '}';
    }
}
