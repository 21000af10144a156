package mc.purestudio.mQuests;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the blacksmith's menu for the player who runs the command.
 */
public class KyznecCmd implements CommandExecutor {

    public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            GuiManager.QuestMainGui(Quests.TypeGUI.KYZNEC, p);
        }
        return true;
    }
}
