package ru.telberix.core.Tools;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Config access and messages; strings come back with their '&' colour codes translated.
 */
public class Utils {

	public static boolean getBoolean(String path) {
		return Tools.getInstance().getConfig().getBoolean(path);
	}

	public static String getString(String path) {
		return ChatColor.translateAlternateColorCodes('&', Tools.getInstance().getConfig().getString(path));
	}

	/**
	 * The messages shared by every command stand under "messages".
	 */
	public static String getMessage(String name) {
		return getString("messages." + name);
	}

	public static void sendMessage(CommandSender sender, String message) {
		sender.sendMessage(message);
	}

	/**
	 * Seconds as hours, minutes and seconds: 3725 gives "1h 2m 5s".
	 */
	public static String format(int seconds) {
		return (seconds / 3600) + "h " + (seconds / 60 % 60) + "m " + (seconds % 60) + "s";
	}
}
