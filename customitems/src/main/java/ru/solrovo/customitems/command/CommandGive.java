package ru.solrovo.customitems.command;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.solrovo.customitems.CustomItems;
import ru.solrovo.customitems.CustomItemsPlugin;
import ru.solrovo.customitems.utils.Utils;

/** /customitems give <player> <item>: hands the player the custom item of that name. */
public class CommandGive implements CommandManager.SubCommand {

    @Override
    public String getName() {
        return "give";
    }

    @Override
    public String getPermission() {
        return "customitems.give";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Utils.color(Utils.getMessage("give-usage")));
            return;
        }
        Player player = Bukkit.getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage(Utils.color(Utils.getMessage("player-not-found")).replace("%player%", args[0]));
            return;
        }
        CustomItems item = CustomItemsPlugin.getPlugin().getManager().getItem(args[1]);
        if (item == null) {
            sender.sendMessage(Utils.color(Utils.getMessage("item-not-found")).replace("%item%", args[1]));
            return;
        }
        Utils.giveItem(player, item.getItem());
        sender.sendMessage(Utils.color(Utils.getMessage("give")).replace("%item%", item.getDisplayName()).replace("%player%", player.getName()));
    }
}
