/*
 * Substitutes {0}, {1} and later placeholders with arguments, translates '&' color codes into
 * section-sign codes for single strings or lists, and centers a line for chat. Centering pads with
 * spaces, using the visible length plus an allowance for bold characters counted by boldLetters.
 */
package ua.zennedor.api.utils;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.craftbukkit.libs.joptsimple.internal.Strings;

public class ChatUtils {

    public static String formatString(String string, Object... args) {
        // Each {i} is replaced by args[i].toString(). For example, "Hi {0}, {1}" with ("Bob", 3)
        // gives "Hi Bob, 3". A null argument throws NullPointerException.
        for (int i = 0; i < args.length; i++)
            string = string.replace("{" + i + "}", args[i].toString());
        return string;
    }

    public static List<String> formatString(List<String> list, Object... args) {
        // Rewrites the given list in place and returns the same list, so the list must support
        // set.
        for (int i = 0; i < list.size(); i++)
            for (int j = 0; j < args.length; j++)
                list.set(i, list.get(i).replace("{" + j + "}", args[j].toString()));
        return list;
    }

    public static String parseColor(String text) {
        if (text == null)
            return null;
        else
            return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> parseColor(List<String> list) {
        // A null list returns null; each element goes through the single-string overload, so null
        // elements stay null.
        if (list == null)
            return null;
        else
            for (int i = 0; i < list.size(); i++)
                list.set(i, parseColor(list.get(i)));
        return list;
    }

    public static String textToCenter(String input) {
        // Pads with 41 minus half the color-stripped length, minus one for every 7 bold
        // characters. For example, 20 visible characters with no bold give 41 - 10 = 31 spaces.
        // Input of 82 or more characters is returned unchanged.
        return input.length() >= 82 ? input : Strings.repeat(' ', 41 - (org.bukkit.ChatColor.stripColor(input).length() / 2 + (int) Math.floor(boldLetters(input) / 7))) + input;
    }

    private static int boldLetters(String input) {
        int amount = 0;
        boolean isBold = false;
        for (int i = 0; i < input.length(); i++) {
            char current = input.charAt(i);
            // A section sign and the character after it are a code and are never counted. 'l'
            // turns bold on. Any other letter or digit except 'o', 'n' and 'm' turns it off.
            if (current == '§') {
                i++;
                if (i < input.length()) {
                    current = input.charAt(i);
                    if (current == 'l') // l - bold
                        isBold = true;
                    else if (isBold && current != 'o' && current != 'n' && current != 'm')
                        if (Character.isDigit(current) || Character.isLetter(current))
                            isBold = false;
                    continue;
                }
            }
            // Only non-space characters while bold is on count toward the allowance.
            if (isBold && current != ' ')
                amount++;
        }
        return amount;
    }

}
