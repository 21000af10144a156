package welsara;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells player names from uuids and addresses.
 */
final class NameUtils {
    static final NameUtils INSTANCE = new NameUtils();

    private static final Pattern UUID_PATTERN = Pattern.compile("[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}");
    private static final Pattern IP_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:]+:[0-9a-fA-F:]*");

    enum Kind {
        NAME(0),
        UUID(1),
        IP(2);

        private final int id;

        Kind(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    private NameUtils() {
    }

    public Kind getType(String text) {
        if (isUuid(text)) {
            return Kind.UUID;
        }
        return IP_PATTERN.matcher(text).matches() ? Kind.IP : Kind.NAME;
    }

    public static boolean isUuid(String text) {
        return text != null && UUID_PATTERN.matcher(text).matches();
    }

    // A uuid in its dashed lower-case form; anything else as it is
    public static String normalize(String text) {
        if (!isUuid(text) || text.length() != 32) {
            return isUuid(text) ? text.toLowerCase(Locale.ENGLISH) : text;
        }
        String lower = text.toLowerCase(Locale.ENGLISH);
        return lower.substring(0, 8) + '-' + lower.substring(8, 12) + '-' + lower.substring(12, 16) + '-' + lower.substring(16, 20) + '-' + lower.substring(20);
    }
}
