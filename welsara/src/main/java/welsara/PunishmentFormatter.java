package welsara;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages of punishments given from a template, and the punishments waiting for their player.
 */
class PunishmentFormatter extends Component {
    private final Map<UUID, Punishment> pending = new ConcurrentHashMap<>();

    PunishmentFormatter(Platform plugin) {
        super(plugin);
    }

    // The text the messages file holds for the template the punishment came from, if any
    public CharSequence formatEntry(Punishment punishment, PunishmentDatabase database, int position, int kind) {
        ConfigService config = (ConfigService) this.plugin.getService(ConfigService.class);
        PunishmentHistory template = config.getHistory().findEntryFor(punishment);
        if (template == null || config.getMessages() == null) {
            return null;
        }
        return config.getMessages().getString("templates." + template.getName(), null);
    }

    // Bit 8 of the mask selects the default kind
    public static CharSequence formatTemplate(PunishmentFormatter formatter, Punishment punishment, PunishmentDatabase database, int position, int kind, int mask, Object marker) {
        return formatter.formatEntry(punishment, database, position, (mask & 8) != 0 ? 0 : kind);
    }

    public Map<UUID, Punishment> getPending() {
        return this.pending;
    }

    // A punishment for the named player, given when he is next seen
    public void addPending(String ip, String name, String reason, String server) {
        String uuid = UuidLookup.offlineUuid(name);
        ConfigService config = (ConfigService) this.plugin.getService(ConfigService.class);
        this.pending.put(UUID.fromString(uuid), new Punishment(PunishmentType.BAN, uuid, ip, reason, config.getSettings().getConsoleName(),
                config.getSettings().getDefaultScope(), null, server, System.currentTimeMillis(), 0L, (byte) -1, false, false, true, 0L));
    }

    public void recordNotify(String type, String name, String displayName, String senderId) {
        ((ConfigService) this.plugin.getService(ConfigService.class)).log((byte) 5, type + ' ' + name + ' ' + displayName + ' ' + senderId);
    }
}
