package welsara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The settings of the plugin, read from its main config file; missing entries take their defaults.
 */
final class ConfigSettings {
    private final Platform plugin;
    private final ConfigFile file;
    private byte fixLevel;

    ConfigSettings(Platform plugin, ConfigFile file) {
        this.plugin = plugin;
        this.file = file;
        this.fixLevel = (byte) integer("fix-level", 0);
    }

    private boolean bool(String key, boolean fallback) {
        Object value = this.file == null ? null : this.file.get(key, null);
        return value == null ? fallback : Boolean.parseBoolean(String.valueOf(value));
    }

    private int integer(String key, int fallback) {
        Object value = this.file == null ? null : this.file.get(key, null);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    private String string(String key, String fallback) {
        return this.file == null ? fallback : this.file.getString(key, fallback);
    }

    private List<String> list(String key) {
        Object value = this.file == null ? null : this.file.get(key, null);
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object element : (Iterable) value) {
                result.add(String.valueOf(element));
            }
        }
        return result;
    }

    public boolean isEnabled() {
        return bool("enabled", true);
    }

    public boolean isPunishmentEnabled() {
        return bool("punishments-enabled", true);
    }

    public boolean isNotifyEnabled() {
        return bool("notify", true);
    }

    public boolean isBroadcastEnabled() {
        return bool("broadcast", true);
    }

    public boolean isConsoleEcho() {
        return bool("console-echo", false);
    }

    public boolean isLocalOnly() {
        return bool("local-only", false);
    }

    public boolean isUsePluginMessages() {
        return bool("plugin-messages", false);
    }

    public boolean isUuidLookup() {
        return bool("uuid-lookup", false);
    }

    public boolean isPartialNameMatch() {
        return bool("partial-name-match", false);
    }

    public boolean isSilentByDefault() {
        return bool("silent-by-default", false);
    }

    public boolean requireReason() {
        return bool("require-reason", false);
    }

    public boolean checkExemptPermissions() {
        return bool("exempt-permissions", true);
    }

    public boolean isCheckBypass() {
        return bool("check-bypass", true);
    }

    /** Login checks are left to the proxy. */
    public boolean isCheckIdentifiers() {
        return bool("proxy-checks", false);
    }

    public boolean isStandalone() {
        return bool("standalone", false);
    }

    public boolean isTimezoneEnabled() {
        return bool("timezone", false);
    }

    public boolean isTimezoneDisabled() {
        return !bool("timezone", false);
    }

    public boolean isGeoIpFilterEnabled() {
        return bool("geoip.enabled", false);
    }

    public String[] getBlockedEntries() {
        return list("geoip.blocked").toArray(new String[0]);
    }

    public String[] getAllowedEntries() {
        return list("geoip.allowed").toArray(new String[0]);
    }

    public String getVersion() {
        return string("version", this.plugin.getPluginVersion());
    }

    public String getServerName() {
        return string("server-name", "server");
    }

    public String getServerId() {
        return string("server-id", getServerName());
    }

    public String getDefaultScope() {
        return string("default-scope", "*");
    }

    public String getConsoleName() {
        return string("console-name", "Console");
    }

    public String getLanguage() {
        return string("language", "en");
    }

    public String getLabel() {
        return string("label", "");
    }

    public String getLayout() {
        return string("layout", "");
    }

    public byte getMaxReasonLength() {
        return (byte) integer("max-name-length", 16);
    }

    public int getTabCompleteLimit() {
        return integer("tab-complete-limit", 50);
    }

    public int getMaxListSize() {
        return integer("list-size", 10);
    }

    public int getNotifyLimit() {
        return integer("notify-limit", 0);
    }

    public int getBans() {
        return integer("stats.bans", 0);
    }

    public int getMutes() {
        return integer("stats.mutes", 0);
    }

    public byte getFixLevel() {
        return this.fixLevel;
    }

    public void setFixLevel(byte fixLevel) {
        this.fixLevel = fixLevel;
    }

    public List<String> getExemptNames() {
        return list("exempt");
    }

    public List<String> getBypassList() {
        return list("bypass");
    }

    public List<String> getBlacklistedReasons() {
        List<String> reasons = list("blocked-reasons");
        reasons.replaceAll(reason -> reason.toLowerCase(Locale.ENGLISH));
        return reasons;
    }

    public Set<String> getBlockedNames() {
        Set<String> names = new HashSet<>();
        for (String name : list("blocked-servers")) {
            names.add(name.toLowerCase(Locale.ENGLISH));
        }
        return names;
    }

    // Cooldowns between two punishments of one kind, each for holders of a permission
    public List<PunishmentEntry> getCooldowns() {
        List<PunishmentEntry> entries = new ArrayList<>();
        for (String entry : list("cooldowns")) {
            String[] parts = entry.split(" ", 2);
            if (parts.length == 2) {
                entries.add(new PunishmentEntry(parts[0], Long.parseLong(parts[1]) * 1000L));
            }
        }
        return entries.isEmpty() ? Collections.<PunishmentEntry>emptyList() : entries;
    }
}
