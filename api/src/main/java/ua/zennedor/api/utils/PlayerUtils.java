/*
 * Thin helpers over Vault chat and economy services obtained from Init, bulk teleport and message
 * sending, and a sender that moves players to another proxy server through the BungeeCord
 * plugin-message channel.
 */
package ua.zennedor.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import ua.zennedor.api.Init;

public class PlayerUtils {

    public static String getPrefix(Player player) {
        return Init.getVaultChat().getPlayerPrefix(player);
    }

    public static String getGroup(Player player) {
        // Takes only the first group; an empty group array throws ArrayIndexOutOfBoundsException.
        return Init.getVaultChat().getPlayerGroups(player)[0];
    }

    public static double getMoney(Player player) {
        return Init.getVaultEconomy().getBalance(player);
    }

    /**
     * The response returned by the economy call is not read here.
     */
    public static void addMoney(Player player, double money) {
        Init.getVaultEconomy().depositPlayer(player, money);
    }

    public static void removeMoney(Player player, double money) {
        Init.getVaultEconomy().withdrawPlayer(player, money);
    }

    public static void teleport(Collection<Player> players, Location location) {
        for (Player player : players)
            player.teleport(location);
    }

    public static void broadcast(String message) {
        for (Player player : Bukkit.getOnlinePlayers())
            player.sendMessage(message);
    }

    public static void broadcast(List<String> messages) {
        for (Player player : Bukkit.getOnlinePlayers())
            for (String message : messages)
                player.sendMessage(message);
    }

    public static void broadcast(Collection<Player> players, String message) {
        for (Player player : players)
            player.sendMessage(message);
    }

    public static void broadcast(Collection<Player> players, List<String> messages) {
        for (Player player : players)
            for (String message : messages)
                player.sendMessage(message);
    }

    public static void connectToServer(Collection<Player> players, String server) {
        for (Player player : players)
            connectToServer(player, server);
    }

    public static void connectToServer(Player player, String server) {
        // The payload is the "Connect" subchannel followed by the target server name, both written
        // with writeUTF, which is the form the BungeeCord channel reads. Bukkit delivers it only
        // if the plugin has registered that outgoing channel.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        player.sendPluginMessage(Init.getPlugin(), "BungeeCord", buffer.toByteArray());
    }

}
