/*
 * Builds a single server status report for the sender. After permission and module checks it
 * collects the world names, JVM memory figures, the current TPS and the JVM uptime. It then
 * replaces each placeholder in the ServerInfo template with these values in one chained pass.
 */
package ru.telberix.core.Commands;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.telberix.core.Tools.Utils;

public class ServerInfoComand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!sender.hasPermission("core.command.serverinfo")) {
			Utils.sendMessage(sender, Utils.getMessage("permission"));
			return true;
		}

		if (!(Utils.getBoolean("muduls.serverinfo"))) {
			Utils.sendMessage(sender, Utils.getMessage("diables").replace("<modul>", "SERVERINFO"));
			return true;
		}
		ArrayList<String> worldsNames = new ArrayList<>();
		for (World world : Bukkit.getWorlds()) {
			worldsNames.add(world.getName());
		}
		// ArrayList.toString gives "[world, world_nether]", and dropping the first and last
		// characters leaves "world, world_nether"; an empty list yields an empty string.
		String worlds = worldsNames.toString().substring(1, worldsNames.toString().length() - 1);

		Runtime runtime = Runtime.getRuntime();
		// Dividing by 1048576 (1024 × 1024) turns byte counts into whole mebibytes and truncates,
		// so 536870912 bytes shows as 512.
		long max = runtime.maxMemory() / 1048576;
		long free = runtime.freeMemory() / 1048576;
		long total = runtime.totalMemory() / 1048576;
		Double tps = Bukkit.getServer().getTPS()[0];
		// At most two decimals are kept, so a TPS of 19.987 prints as 19.99 and 20.0 prints as 20.
		DecimalFormat df = new DecimalFormat("##.##");
		RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
		// Uptime is converted from milliseconds to whole seconds before it is formatted.
		long uptime = rb.getUptime() / 1000;

		Utils.sendMessage(sender,
				Utils.getString("ServerInfo").replace("<name>", Bukkit.getServerName())
						.replace("<pluginsCount>", String.valueOf(Bukkit.getPluginManager().getPlugins().length))
						.replace("<version>", Bukkit.getServer().getVersion())
						.replace("<online>", String.valueOf(Bukkit.getServer().getOnlinePlayers().size()))
						.replace("<motd>", Bukkit.getServer().getMotd())
						.replace("<maxplayers>", String.valueOf(Bukkit.getServer().getMaxPlayers()))
						.replace("<worlds>", worlds).replace("<freeMemory>", String.valueOf(free))
						.replace("<totalMemory>", String.valueOf(total)).replace("<tps>", df.format(tps))
						.replace("<maxMemory>", String.valueOf(max)).replace("<uptime>", Utils.format((int) uptime)));

		return true;

	}

}
