/*
 * Runs the broadcast command. It checks the sender's permission and that a message was given, then
 * blocks players who are still in their cooldown. It joins the arguments into one message, fills
 * the broadcast.all template, and sends the result to every online player. Afterwards it records
 * the send time for players; the console never gets a cooldown.
 */
package ru.garnoro.broadcast;

import static ru.garnoro.broadcast.Utils.cd;
import static ru.garnoro.broadcast.Utils.getUtils;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Broadcaster implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("scast.broadcast")) {
            sender.sendMessage(getUtils().replace(Main.getInstance().getString("broadcast.permission")));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(Main.getInstance().getString("broadcast.usage").replace("%label%", label));
            return true;
        }

        if (getUtils().isPlayer(sender)) {
            Player p = (Player) sender;
            // The containsKey check is needed because time() unboxes cd.get, which is null for a
            // player who has never broadcast.
            if (cd.containsKey(p.getName()) && getUtils().time(p) > 0) {
                p.sendMessage(Main.getInstance().getString("broadcast.cooldown_message").replace("%time%", getUtils().time(p) + ""));
                return true;
            }
        }

        // Joins all the arguments from index 0 with single spaces, so ["hi","all"] becomes "hi
        // all".
        String message = StringUtils.join(args, " ", 0, args.length);

        String format = Main.getInstance().getString("broadcast.all")
                .replace("%message%", message).replace("%player%", getUtils().senderName(sender));

        getUtils().broadcast(format);
        // This runs after sending, so the cooldown counts from this broadcast.
        getUtils().put(sender);
        return false;
    }
}
