// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap): commands by label, and their dispatch.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /** Registers the command under its name and aliases, and under fallbackPrefix:name; a taken label keeps its first owner. */
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(fallbackPrefix + ":" + name, command);
        boolean registered = knownCommands.putIfAbsent(name, command) == null;
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            knownCommands.put(fallbackPrefix + ":" + alias.toLowerCase(Locale.ROOT), command);
        }
        return registered;
    }

    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized Collection<Command> getCommands() {
        return knownCommands.values();
    }

    /** Runs a command line (without its slash); false when no command has that label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        Command target = getCommand(args[0]);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ", -1);
        Command target = getCommand(args[0]);
        return target == null ? null : target.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }
}
