// Stand-in for the Bukkit API (org.bukkit.entity.Player); implemented by the stand-in server's CraftPlayer.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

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
    boolean canSee(Player player);

    void hidePlayer(Player player);

    void showPlayer(Player player);

    void sendPluginMessage(Plugin source, String channel, byte[] message);

    boolean getAllowFlight();

    boolean isFlying();

    boolean isSneaking();

    boolean isSprinting();

    void setAllowFlight(boolean flight);

    void setSneaking(boolean sneak);

    void setExp(float exp);

    void setFlySpeed(float value);

    void setFoodLevel(int value);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    Spigot spigot();

    boolean hasMetadata(String metadataKey);

    /** Spigot's additions to the player: chat components. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
        }
    }
}
