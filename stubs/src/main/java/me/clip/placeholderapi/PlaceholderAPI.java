// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): fills the player's own placeholders that the
// server can answer and leaves every other %placeholder% as it is.
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        if (text == null || player == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = value(player, matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String value(Player player, String placeholder) {
        switch (placeholder) {
            case "player_displayname":
                return player.getDisplayName();
            case "player_name":
                return player.getName();
            case "player_uuid":
                return player.getUniqueId().toString();
            case "player_world":
                return player.getWorld().getName();
            default:
                return null;
        }
    }
}
