/*
 * Read-only access to one player's quest records in Quests.data, keyed by player name: the active
 * quest's name and the list of finished quest names.
 */
package mc.purestudio.mQuests;

import java.util.List;

import org.bukkit.entity.Player;

public class API {

    private Player p;

    public API (Player p) {
        this.p = p;
    }

    public String getExecuteQuest () {
        return Quests.data.getString("execute." + p.getName() + ".name");
    }

    public List<String> getFinishedQuests () {
        return Quests.data.getStringList("realized." + p.getName());
    }

    public Boolean isRealizedQuest (String quest) {
        return Quests.data.getStringList("realized." + p.getName()).contains(quest);
    }
}
