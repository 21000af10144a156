/*
 * Turns &-prefixed colour codes into Minecraft colour codes, for one string or for each element of
 * a list.
 */
package dev.brilanix.pvp.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class TextUtil {

    public static String stylish(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> stylish(List<String> stringList) {
        // Collects into a new list, leaving the input list unchanged.
        return stringList.stream().map(TextUtil::stylish).collect(Collectors.toList());
    }

}
