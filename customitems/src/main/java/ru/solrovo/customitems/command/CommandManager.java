package ru.solrovo.customitems.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.solrovo.customitems.utils.Utils;

/** The executor of /customitems: the first argument names the sub-command, the rest go to it. */
public class CommandManager implements CommandExecutor {

    private final Map<String, SubCommand> commands = new LinkedHashMap<>();

    public void registerCommand(SubCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        SubCommand subCommand = args.length == 0 ? null : commands.get(args[0].toLowerCase());
        if (subCommand == null) {
            sender.sendMessage(Utils.color(Utils.getMessage("usage")));
            return true;
        }
        if (!sender.hasPermission(subCommand.getPermission())) {
            sender.sendMessage(Utils.color(Utils.getMessage("no-permission")));
            return true;
        }
        subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    public interface SubCommand {

        String getName();

        String getPermission();

        void execute(CommandSender sender, String[] args);
    }
}
