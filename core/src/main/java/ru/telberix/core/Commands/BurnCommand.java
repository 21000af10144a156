/*
 * Handles the burn command, which sets a named online player on fire after checks for permission,
 * the module toggle and a name argument, then tells the sender and, if permitted, the victim.
 */
package ru.telberix.core.Commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.telberix.core.Tools.Utils;

public class BurnCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!sender.hasPermission("core.command.burn.use")) {
			Utils.sendMessage(sender, Utils.getMessage("permission"));
			return true;
		}

		if (!(Utils.getBoolean("muduls.burn"))) {
			Utils.sendMessage(sender, Utils.getMessage("diables").replace("<modul>", "BURN"));
			return true;
		}

		if (args.length == 0) {
			Utils.sendMessage(sender, Utils.getString("Burn.usage"));
			return true;
		}

		// Only an exact name match passes, so a missing or partial name ends with the offline
		// message.
		Player to = Bukkit.getPlayerExact(args[0]);
		if (to == null) {
			Utils.sendMessage(sender, Utils.getMessage("offline"));
			return true;
		} else {
			String nick = args[0];
			Player target = Bukkit.getPlayer(nick);
			// 200 ticks is ten seconds of burning at the standard 20 ticks per second.
			target.setFireTicks(200);
			Utils.sendMessage(sender,
					Utils.getString("Burn.successfully").replace("<target>", target.getName()));
			// The victim is told who set them alight only if they hold the burn.who permission.
			if (target.hasPermission("core.command.burn.who")) {
				Utils.sendMessage(target, Utils.getString("Burn.message").replace("<player>", sender.getName()));
			}
			return true;

		}
	}
}
