/*
 * Static wrappers that send a player's deposits, withdrawals and balance reads to the Vault
 * economy held in Quests.economy.
 */
package mc.purestudio.mQuests;

import org.bukkit.entity.Player;

public class Econom {

    static void withdraw (Player p, int e) {
        Quests.economy.withdrawPlayer(p, e);
    }

    static void deposit (Player p, int e) {
        Quests.economy.depositPlayer(p, e);
    }

    static double getBalance (Player p) {
        return Quests.economy.getBalance(p);
    }
}
