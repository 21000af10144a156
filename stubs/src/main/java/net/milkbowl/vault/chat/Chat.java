// Stand-in for Vault's chat API (net.milkbowl.vault.chat.Chat): a player's prefix and groups as the chat plug-in
// behind Vault keeps them.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {
    public abstract String getPlayerPrefix(Player player);

    public abstract String[] getPlayerGroups(Player player);
}
