package welsara;

import java.util.Locale;

/**
 * The kinds of punishment the commands and the database know.
 */
enum PunishmentType {
    BAN,
    GENERIC,
    UNTIMED;

    public static PunishmentType[] allTypes() {
        return values();
    }

    public String getKey() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    public String getLabel() {
        return getKey();
    }

    // Each kind is stored under its own key in the punishments table
    public String getTable() {
        return getKey();
    }

    public boolean isEnabled() {
        return true;
    }
}
