package welsara;

import java.util.UUID;

/**
 * A player or the console, on whichever platform the plugin runs.
 */
interface PlatformSender {
    PlatformSender[] NONE = new PlatformSender[0];
    UUID DEFAULT_UUID = new UUID(0L, 0L);

    String getName2();

    String getDisplayName2();

    UUID getUniqueId();

    String getUuidString();

    String getIp();

    String getServerName();

    Object getSender();

    boolean isOnline();

    boolean isConsole();

    boolean isPlayer();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    void sendJson(String json);

    void sendData(String channel, byte[] data);

    void runCommand(String command);

    void kick(String reason);

    default String getName() {
        return getName2();
    }

    default String getDisplayName() {
        return getDisplayName2();
    }

    default String getNickname() {
        return getDisplayName2();
    }

    default String getUuid() {
        return getUuidString();
    }

    default String getIdentifier() {
        return getUuidString();
    }

    default boolean hasUuid() {
        return isPlayer();
    }

    default String getAddress() {
        return getIp();
    }

    default String getDataKey() {
        return getIp();
    }

    default String getServer() {
        return getServerName();
    }

    default Object getHandle() {
        return getSender();
    }

    // Only the console passes every permission check
    default boolean isBypassing() {
        return isConsole();
    }

    default boolean canSee(String permission) {
        return hasPermission(permission);
    }

    default void sendPluginMessage(String channel, byte[] data) {
        sendData(channel, data);
    }
}
