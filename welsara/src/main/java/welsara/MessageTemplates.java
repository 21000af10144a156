package welsara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of the plugin. Each has a key in the messages file, where its text can be changed;
 * the texts that ship with the plugin are not part of these files, so each defaults to "$" and its key.
 */
final class MessageTemplates implements CharSequence {
    private static final List<MessageTemplates> ALL = new ArrayList<>();

    static final MessageTemplates BROADCAST = new MessageTemplates("BROADCAST");
    static final MessageTemplates CONSOLE_ONLY = new MessageTemplates("CONSOLE_ONLY");
    static final MessageTemplates COOLDOWN = new MessageTemplates("COOLDOWN");
    static final MessageTemplates DATABASE_ERROR = new MessageTemplates("DATABASE_ERROR");
    static final MessageTemplates DATABASE_UNAVAILABLE = new MessageTemplates("DATABASE_UNAVAILABLE");
    static final MessageTemplates DEFAULT_LIST_ITEM = new MessageTemplates("DEFAULT_LIST_ITEM");
    static final MessageTemplates DEFAULT_REASON = new MessageTemplates("DEFAULT_REASON");
    static final MessageTemplates DEFAULT_TEXT = new MessageTemplates("DEFAULT_TEXT");
    static final MessageTemplates EXPIRED = new MessageTemplates("EXPIRED");
    static final MessageTemplates FALSE_TEXT = new MessageTemplates("FALSE_TEXT");
    static final MessageTemplates LIST_HEADER = new MessageTemplates("LIST_HEADER");
    static final MessageTemplates MIGRATED_FIRST = new MessageTemplates("MIGRATED_FIRST");
    static final MessageTemplates MIGRATED_SECOND = new MessageTemplates("MIGRATED_SECOND");
    static final MessageTemplates MISSING_OPTION = new MessageTemplates("MISSING_OPTION");
    static final MessageTemplates NEVER = new MessageTemplates("NEVER");
    static final MessageTemplates NONE = new MessageTemplates("NONE");
    static final MessageTemplates NOT_ENOUGH_ARGUMENTS = new MessageTemplates("NOT_ENOUGH_ARGUMENTS");
    static final MessageTemplates NO_INFO = new MessageTemplates("NO_INFO");
    static final MessageTemplates NO_PERMISSION = new MessageTemplates("NO_PERMISSION");
    static final MessageTemplates NO_REASON_TEXT = new MessageTemplates("NO_REASON_TEXT");
    static final MessageTemplates NULL_TEXT = new MessageTemplates("NULL_TEXT");
    static final MessageTemplates PERMANENT_LABEL = new MessageTemplates("PERMANENT_LABEL");
    static final MessageTemplates PRIMARY_NOTICE = new MessageTemplates("PRIMARY_NOTICE");
    static final MessageTemplates REASON_TEXT = new MessageTemplates("REASON_TEXT");
    static final MessageTemplates RELOAD_FAILED = new MessageTemplates("RELOAD_FAILED");
    static final MessageTemplates RELOAD_SUCCESS = new MessageTemplates("RELOAD_SUCCESS");
    static final MessageTemplates SECONDARY_NOTICE = new MessageTemplates("SECONDARY_NOTICE");
    static final MessageTemplates SEE_CONSOLE = new MessageTemplates("SEE_CONSOLE");
    static final MessageTemplates STATS_UNAVAILABLE = new MessageTemplates("STATS_UNAVAILABLE");
    static final MessageTemplates SYNC_STARTED = new MessageTemplates("SYNC_STARTED");
    static final MessageTemplates SYNC_UNRESOLVED = new MessageTemplates("SYNC_UNRESOLVED");
    static final MessageTemplates SYNC_UPDATED = new MessageTemplates("SYNC_UPDATED");
    static final MessageTemplates TEMPLATE = new MessageTemplates("TEMPLATE");
    static final MessageTemplates TEMPORARY_LABEL = new MessageTemplates("TEMPORARY_LABEL");
    static final MessageTemplates TRUE_TEXT = new MessageTemplates("TRUE_TEXT");
    static final MessageTemplates bannerLabel = new MessageTemplates("bannerLabel");
    static final MessageTemplates broadcastNoReason = new MessageTemplates("broadcastNoReason");
    static final MessageTemplates broadcastWithReason = new MessageTemplates("broadcastWithReason");
    static final MessageTemplates formats = new MessageTemplates("formats");
    static final MessageTemplates kickLabel = new MessageTemplates("kickLabel");
    static final MessageTemplates noPermission = new MessageTemplates("noPermission");
    static final MessageTemplates playerNotFound = new MessageTemplates("playerNotFound");
    static final MessageTemplates permanentSuffix = new MessageTemplates("permanentSuffix");
    static final MessageTemplates publicAlias = new MessageTemplates("publicAlias");
    static final MessageTemplates punishmentQueued = new MessageTemplates("punishmentQueued");
    static final MessageTemplates reasonNotAllowed = new MessageTemplates("reasonNotAllowed");
    static final MessageTemplates reasonRequired = new MessageTemplates("reasonRequired");
    static final MessageTemplates separatorText = new MessageTemplates("separatorText");
    static final MessageTemplates silentAlias = new MessageTemplates("silentAlias");
    static final MessageTemplates staffNotice = new MessageTemplates("staffNotice");
    static final MessageTemplates targetExempt = new MessageTemplates("targetExempt");
    static final MessageTemplates targetNotOnline = new MessageTemplates("targetNotOnline");
    static final MessageTemplates temporarySuffix = new MessageTemplates("temporarySuffix");
    static final MessageTemplates DATE_PATTERN = new MessageTemplates("DATE_PATTERN", "yyyy-MM-dd HH:mm:ss");

    final String key;
    CharSequence value;

    private MessageTemplates(String key) {
        this(key, "$" + key);
    }

    private MessageTemplates(String key, CharSequence value) {
        this.key = key;
        this.value = value;
        ALL.add(this);
    }

    public static List<MessageTemplates> all() {
        return Collections.unmodifiableList(ALL);
    }

    public static MessageTemplates byKey(String key) {
        for (MessageTemplates template : ALL) {
            if (template.key.equalsIgnoreCase(key)) {
                return template;
            }
        }
        return null;
    }

    /** The list line of a punishment of the given kind. */
    public static CharSequence forType(PunishmentType type) {
        return DEFAULT_LIST_ITEM;
    }

    // '&' colour codes as the game shows them
    public static String format(String text) {
        return text == null ? null : text.replace('&', '\u00a7');
    }

    // Colour codes as they are written in the messages file
    public static String normalize(String text) {
        return text.replace('\u00a7', '&');
    }

    public void applyValue(String text) {
        this.value = format(text);
    }

    public String replace(String placeholder, Object replacement) {
        return toString().replace(placeholder, String.valueOf(replacement));
    }

    public String format(String placeholder, String replacement) {
        return replace(placeholder, replacement == null ? "" : replacement);
    }

    public CharSequence replaceText(String text, String replacement) {
        return toString().replace(text, replacement);
    }

    public String append(CharSequence other) {
        return toString() + other;
    }

    @Override
    public int length() {
        return this.value.length();
    }

    @Override
    public char charAt(int index) {
        return this.value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.value.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
