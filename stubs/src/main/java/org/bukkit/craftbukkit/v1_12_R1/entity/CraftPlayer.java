// Stand-in server's player: what it is sent goes to the server output as "[to NAME] text", a kick as
// "[kick NAME] reason", a teleport as "[teleport NAME] WORLD X Y Z", an opened inventory as "[open NAME] TITLE", a
// title on its screen as "[title NAME] TITLE | SUBTITLE".
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftHumanEntity implements Player {
    private final String name;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Set<UUID> hiddenPlayers = ConcurrentHashMap.newKeySet();
    private String displayName;
    private int level;
    private int levelPoints;
    private boolean allowFlight;
    // No console line makes a player fly, sneak or sprint: they stay as they join
    private boolean flying;
    private boolean sneaking;
    private boolean sprinting;
    private float exp;
    private int foodLevel = 20;
    private float flySpeed = 0.1F;
    private float walkSpeed = 0.2F;

    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, offlineId(name), location);
        this.name = name;
        this.displayName = name;
    }

    /** The id an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    /** Health set to zero kills the player: the death event with the inventory as drops, then its message to all. */
    @Override
    public void setHealth(double health) {
        boolean dies = getHealth() > 0 && health == 0;
        super.setHealth(health);
        if (!dies) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory().getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        getInventory().clear();
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, name + " died");
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            server.broadcastMessage(event.getDeathMessage());
        }
    }

    @Override
    public InetSocketAddress getAddress() {
        return new InetSocketAddress("127.0.0.1", 40000 + getEntityId());
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            server.out("[to " + name + "] " + line);
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    /** The stand-in keeps no metadata (nothing can set it), so no player has any. */
    @Override
    public boolean hasMetadata(String metadataKey) {
        return false;
    }

    /** Chat components show as their legacy text, as a message does. */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        server.out("[title " + name + "] " + title + " | " + subtitle);
    }

    @Override
    public void kickPlayer(String message) {
        PlayerKickEvent event = new PlayerKickEvent(this, message, "\u00A7e" + name + " left the game");
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            server.out("[kick " + name + "] " + event.getReason());
            server.disconnect(this, event.getLeaveMessage());
        }
    }

    /** A chat line from the client: a command when it starts with a slash. */
    @Override
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            server.getLogger().info(name + " issued server command: " + event.getMessage());
            server.dispatchCommand(this, event.getMessage().substring(1));
        } else {
            server.chat(this, message);
        }
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location, cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        moveTo(event.getTo());
        return true;
    }

    /** Puts the player at the location and tells the client so. */
    public void moveTo(Location to) {
        setLocation(to);
        server.out("[teleport " + name + "] " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
    }

    @Override
    protected void opened(InventoryView view) {
        Inventory top = view.getTopInventory();
        StringBuilder line = new StringBuilder("[open " + name + "] " + view.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) {
                line.append("\n  ").append(slot).append(": ").append(CraftServer.describe(item));
            }
        }
        server.out(line.toString());
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Player player) {
        if (player != this) {
            hiddenPlayers.add(player.getUniqueId());
        }
    }

    @Override
    public void showPlayer(Player player) {
        hiddenPlayers.remove(player.getUniqueId());
    }

    /** A message to the proxy behind the server, shown as "[message NAME] CHANNEL" and its bytes in hex. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a plugin message on channel " + channel
                    + " without registering it");
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : message) {
            hex.append(String.format("%02x", b));
        }
        server.out("[message " + name + "] " + channel + " " + hex);
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public Pose getPose() {
        return sneaking ? Pose.SNEAKING : Pose.STANDING;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public void setFlySpeed(float value) {
        checkSpeed(value);
        this.flySpeed = value;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /** Experience points fill the bar toward the next level; each full bar is a level, longer the higher the level. */
    @Override
    public void giveExp(int amount) {
        levelPoints += amount;
        while (levelPoints >= pointsToNextLevel()) {
            levelPoints -= pointsToNextLevel();
            level++;
        }
    }

    private int pointsToNextLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        checkSpeed(value);
        this.walkSpeed = value;
    }

    private static void checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high or too low: speeds go from -1 to 1");
        }
    }

    @Override
    public EntityPlayer getHandle() {
        return (EntityPlayer) super.getHandle();
    }

    @Override
    protected EntityPlayer createHandle() {
        return new EntityPlayer(this);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    /** Sets a permission as a permissions plug-in would; null takes it away again. */
    public void setPermission(String permission, Boolean value) {
        if (value == null) {
            permissions.remove(permission.toLowerCase());
        } else {
            permissions.put(permission.toLowerCase(), value);
        }
    }

    @Override
    public boolean isPermissionSet(String permission) {
        return permissions.containsKey(permission.toLowerCase());
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase());
        return value != null ? value : server.permissionDefault(permission, isOp());
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
