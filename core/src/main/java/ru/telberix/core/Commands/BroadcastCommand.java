/*
 * Handles the broadcast command: after a permission check, a module toggle check and an argument
 * check, it joins all arguments into one message and sends it to every online player through the
 * Broadcast.format template, with the sender's name filled in.
 */
package ru.telberix.core.Commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.telberix.core.Tools.Utils;

public class BroadcastCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender.hasPermission("core.command.broadcast"))) {
			Utils.sendMessage(sender, Utils.getMessage("permission"));
			return true;
		}

		if (!(Utils.getBoolean("muduls.broadcast"))) {
			Utils.sendMessage(sender, Utils.getMessage("diables").replace("<modul>", "BROADCAST"));
			return true;
		}

		if (args.length == 0) {
			Utils.sendMessage(sender, Utils.getString("Broadcast.usage"));
			return true;
		}
		// Each argument is followed by one space, so the arguments "hello" and "world" become
		// "hello world " with a trailing space.
		StringBuilder builder = new StringBuilder();
		for (String s : args) {
			builder.append(s).append(" ");
		}

		for (Player all : Bukkit.getOnlinePlayers()) {
			Utils.sendMessage(all,
					Utils.getString("Broadcast.format").replace("<message>", builder.toString()).replace("<sender>", sender.getName()));
		}
		return true;
	}

}
