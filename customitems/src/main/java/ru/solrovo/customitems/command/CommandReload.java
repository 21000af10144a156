package ru.solrovo.customitems.command;

import org.bukkit.command.CommandSender;

import ru.solrovo.customitems.CustomItemsPlugin;
import ru.solrovo.customitems.utils.Utils;

/** /customitems reload: reads the config and the items again; the items' UUIDs are saved first, so items handed out stay known. */
public class CommandReload implements CommandManager.SubCommand {

    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public String getPermission() {
        return "customitems.reload";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        CustomItemsPlugin.getPlugin().getManager().disableManager();
        CustomItemsPlugin.getPlugin().reloadConfig();
        sender.sendMessage(Utils.color(Utils.getMessage("reload")));
    }
}
