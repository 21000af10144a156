package welsara;

import java.util.List;

/**
 * Finds the scope a sender may punish in.
 */
final class PlaceholderFormatterHolder {

    // The first of the named scopes whose permission the sender holds
    public Placeholders create(PlatformSender sender, List names, boolean all, String serverName) {
        for (Object name : names) {
            if (sender.hasPermission(String.valueOf(name))) {
                return new Placeholders(String.valueOf(name));
            }
        }
        return new Placeholders(all ? serverName : "");
    }

    public String resolve(PlatformSender sender, String fallback, String serverName) {
        return fallback != null ? fallback : serverName;
    }
}
