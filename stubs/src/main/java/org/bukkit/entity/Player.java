// Stand-in for the Bukkit API (org.bukkit.entity.Player); implemented by the stand-in server's CraftPlayer.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    @Override
    String getName();

    String getDisplayName();

    void setDisplayName(String name);

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void chat(String message);

    boolean performCommand(String command);

    void updateInventory();

    int getLevel();

    void setLevel(int level);

    void giveExp(int amount);

    void sendTitle(String title, String subtitle);
}
