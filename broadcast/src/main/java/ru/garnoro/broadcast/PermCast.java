/*
 * Handles the permcast command. The first argument names a permission and the remaining arguments
 * form the message. The message is put into the permcast.all template and sent only to online
 * players who hold that permission.
 */
package ru.garnoro.broadcast;

import static ru.garnoro.broadcast.Utils.getUtils;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class PermCast implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // /permcast <permission> <message...>

        if (!sender.hasPermission("scast.permcast")) {
            sender.sendMessage(getUtils().replace(Main.getInstance().getString("permcast.permission")));
            return true;
        }

        // A permission plus at least one word is required. For example, ["vip","hello"] sends
        // "hello" to holders of vip.
        if (args.length <= 1) {
            sender.sendMessage(Main.getInstance().getString("permcast.usage"));
            return true;
        }

        String message = StringUtils.join(args, " ", 1, args.length);
        String format = Main.getInstance().getString("permcast.all")
                .replace("%message%", message).replace("%player%", getUtils().senderName(sender)).replace("\n", System.lineSeparator());

        getUtils().broadcast(format, args[0]);

        return false;
    }
}
