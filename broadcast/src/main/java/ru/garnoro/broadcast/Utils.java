/*
 * Shared helpers, reached through one static instance. They translate colours, send a message to
 * all players or to those holding a permission, and keep a map from player name to last send time
 * in milliseconds for the cooldown.
 */
package ru.garnoro.broadcast;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Utils {
    /**
     * The cooldown is read in seconds once, when the class loads. This means Main's instance must
     * already be set at that point.
     */
    private long cd_time = Main.getInstance().getConfig().getInt("broadcast.cooldown");
    public static HashMap<String, Long> cd = new HashMap<>();

    private static final Utils util = new Utils();

    public static Utils getUtils() {
        return util;
    }

    public String replace(String what) {
        return ChatColor.translateAlternateColorCodes('&', what);
    }

    public void broadcast(String message) {
        Bukkit.getOnlinePlayers().forEach(all -> all.sendMessage(message));
    }

    public void broadcast(String message, String permission) {
        Bukkit.getOnlinePlayers().stream().filter(all -> all.hasPermission(permission)).forEach(all -> all.sendMessage(message));
    }

    public long time(Player player) {
        // Each term is converted to seconds separately. For example, with a last send at 100500
        // ms, a cooldown of 60 and now at 130000 ms: 100 + 60 - 130 = 30 seconds left.
        return cd.get(player.getName()) / 1000 + cd_time - System.currentTimeMillis() / 1000;
    }

    public void put(CommandSender sender) {
        if (isPlayer(sender)) cd.put(sender.getName(), System.currentTimeMillis());
    }

    public boolean isPlayer(CommandSender sender) {
        return sender instanceof Player;
    }

    public String senderName(CommandSender sender) {
        return isPlayer(sender) ? sender.getName() : Main.getInstance().getString("console");
    }
}
