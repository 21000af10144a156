package welsara;

/**
 * Fills the placeholders of a punishment, a player or a sender into a message text.
 */
final class PlaceholderFormatter {

    private PlaceholderFormatter() {
    }

    private static PunishmentNotifier notifier() {
        return (PunishmentNotifier) Plugins.instance.getPlugin().getService(PunishmentNotifier.class);
    }

    public static String format(CharSequence text, Punishment punishment) {
        return notifier().formatMessage(punishment, text, System.currentTimeMillis(), null);
    }

    public static String format(CharSequence text, PunishmentRecord record) {
        return notifier().formatPlayerPlaceholders(text.toString(), record.getName(), record.getUuid());
    }

    public static String applySource(CharSequence text, PlatformSender sender) {
        return notifier().formatWithPlayer(text, sender);
    }

    public static String format(CharSequence text, CharSequence placeholder, Object value) {
        return Placeholders.replace(text.toString(), placeholder.toString(), value);
    }

    public static String replace(String text, String placeholder, Object value) {
        return Placeholders.replace(text, placeholder, value);
    }

    // No placeholder of the database itself is known
    public static String format(String text, PunishmentDatabase database) {
        return text;
    }

    public static String format(PlatformSender sender, CharSequence text, PunishmentDatabase database) {
        return format(notifier().formatWithPlayer(text, sender), database);
    }

    public static String format(String senderId, String senderUuid, String senderName, String targetId, String text, PunishmentDatabase database) {
        return format(notifier().formatPlayerPlaceholders(text, senderName, targetId), database);
    }
}
