/*
 * Handles the tpall command, which teleports every online player to a named player and notifies
 * the players, the sender and each online holder of core.admin. Permission, module toggle,
 * argument, target presence and the minimum online count are checked in that order, and each
 * failure ends the command with its own message.
 */
package ru.telberix.core.Commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.telberix.core.Tools.Utils;

public class TpAllCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!sender.hasPermission("core.command.tpall")) {
			Utils.sendMessage(sender, Utils.getMessage("permission"));
			return true;
		}

		if (!(Utils.getBoolean("muduls.tpall"))) {
			Utils.sendMessage(sender, Utils.getMessage("diables").replace("<modul>", "TPALL"));
			return true;
		}

		if (args.length == 0) {
			Utils.sendMessage(sender, Utils.getString("TpAll.usage"));
			return true;
		}

		Player to = Bukkit.getPlayerExact(args[0]);
		if (to == null) {
			Utils.sendMessage(sender, Utils.getMessage("offline"));
			return true;
		} else {
			// With fewer than two players online there is nobody else to move, so a lone target is
			// refused.
			if (Bukkit.getServer().getOnlinePlayers().size() < 2) {
				Utils.sendMessage(sender, Utils.getString("TpAll.online"));
				return true;
			}

			else {
				String nick = args[0];
				Player target = Bukkit.getPlayer(nick);
				
				
				// The target is part of this loop too, so it is teleported onto its own location
				// and also receives the TpAll.all message.
				for (Player all : Bukkit.getOnlinePlayers()) {
					all.teleport(target.getLocation());
					Utils.sendMessage(all, Utils.getString("TpAll.all").replace("<player>", target.getName()));
					
				}
				
				Utils.sendMessage(sender, Utils.getString("TpAll.successfully").replace("<player>", target.getName()));
				
				for (Player admin : Bukkit.getOnlinePlayers()) {
					if (admin.hasPermission("core.admin")){
						Utils.sendMessage(admin, Utils.getString("admin-messages.tpall").replace("<sender>", sender.getName()).replace("<player>", target.getName()));
					}
				}
			}

		}
		return true;
	}

}
