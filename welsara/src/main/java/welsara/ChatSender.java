package welsara;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A Bukkit player or the console as the rest of the plugin sees it.
 */
final class ChatSender implements PlatformSender {
    private final Plugin plugin;
    private final CommandSender sender;

    ChatSender(Plugin plugin, CommandSender sender) {
        this.plugin = plugin;
        this.sender = sender;
    }

    @Override
    public String getName2() {
        return this.sender.getName();
    }

    @Override
    public String getDisplayName2() {
        return this.sender instanceof Player ? ((Player) this.sender).getDisplayName() : this.sender.getName();
    }

    @Override
    public UUID getUniqueId() {
        return this.sender instanceof Player ? ((Player) this.sender).getUniqueId() : DEFAULT_UUID;
    }

    @Override
    public String getUuidString() {
        return getUniqueId().toString();
    }

    @Override
    public String getIp() {
        if (!(this.sender instanceof Player)) {
            return null;
        }
        InetSocketAddress address = ((Player) this.sender).getAddress();
        return address == null || address.getAddress() == null ? null : address.getAddress().getHostAddress();
    }

    @Override
    public String getServerName() {
        return null;
    }

    @Override
    public Object getSender() {
        return this.sender;
    }

    @Override
    public boolean isOnline() {
        return !(this.sender instanceof Player) || ((Player) this.sender).isOnline();
    }

    @Override
    public boolean isConsole() {
        return !(this.sender instanceof Player);
    }

    @Override
    public boolean isPlayer() {
        return this.sender instanceof Player;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permission == null || this.sender.hasPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        this.sender.sendMessage(message);
    }

    @Override
    public void sendJson(String json) {
        this.sender.sendMessage(json);
    }

    @Override
    public void sendData(String channel, byte[] data) {
        if (this.sender instanceof Player) {
            ((Player) this.sender).sendPluginMessage(this.plugin, channel, data);
        }
    }

    @Override
    public void runCommand(String command) {
        this.plugin.getServer().dispatchCommand(this.sender, command);
    }

    @Override
    public void kick(String reason) {
        if (this.sender instanceof Player) {
            ((Player) this.sender).kickPlayer(reason);
        }
    }
}
