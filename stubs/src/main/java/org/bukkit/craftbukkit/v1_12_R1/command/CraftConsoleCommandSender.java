// Stand-in server's console sender: holds every permission; what it is sent goes to the server output as it is.
package org.bukkit.craftbukkit.v1_12_R1.command;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer server;

    public CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.out(ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
