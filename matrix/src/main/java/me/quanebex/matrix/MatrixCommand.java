package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * The /matrix command: runs the sub-command its first argument names, for a sender with that sub-command's
 * permission; without arguments it lists the sub-commands that are not hidden.
 */
public class MatrixCommand implements CommandExecutor, TabCompleter {
    private final List<SubCommand> subCommands = Arrays.asList(new DebugCommand());

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(Messages.prefix + "Matrix " + Matrix.getInstance().getDescription().getVersion());
            for (SubCommand subCommand : subCommands) {
                if (!subCommand.getHidden() && sender.hasPermission(subCommand.getPermission())) {
                    sender.sendMessage("/" + label + " " + subCommand.getName() + " " + subCommand.getArgs() + " - " + subCommand.getDescription());
                }
            }
            return true;
        }
        for (SubCommand subCommand : subCommands) {
            if (subCommand.getName().equalsIgnoreCase(args[0])) {
                if (!sender.hasPermission(subCommand.getPermission())) {
                    sender.sendMessage(Messages.prefix + "You may not use this command.");
                    return true;
                }
                subCommand.execute(sender, args);
                return true;
            }
        }
        sender.sendMessage(Messages.prefix + "Unknown sub-command " + args[0] + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        for (SubCommand subCommand : subCommands) {
            if (args.length == 1 && !subCommand.getHidden() && subCommand.getName().startsWith(args[0])) {
                completions.add(subCommand.getName());
            } else if (args.length > 1 && subCommand.getName().equalsIgnoreCase(args[0]) && sender.hasPermission(subCommand.getPermission())) {
                return subCommand.tabComplete();
            }
        }
        return args.length == 1 ? completions : Collections.emptyList();
    }
}
