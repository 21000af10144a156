// Stand-in for the Bukkit API (org.bukkit.command.CommandExecutor).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
