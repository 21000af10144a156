/*
 * Per-player wrapper holding the Bukkit player, a spectator flag that Game sets through setAlive
 * and setSpectator, and a free-form metadata map keyed by strings for game code.
 */
package ua.zennedor.api.game;

import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.entity.Player;

import ua.zennedor.api.utils.ChatUtils;
import ua.zennedor.api.utils.PlayerUtils;

public class GamePlayer {

    protected final Player player;
    protected boolean spectator;
    private final Map<String, Object> metadata = Maps.newHashMap();

    public String getName() {
        return player.getName();
    }

    public String getDisplayName() {
        // The player's prefix from PlayerUtils is color-parsed and placed before the plain name.
        return ChatUtils.parseColor(PlayerUtils.getPrefix(player)) + player.getName();
    }

    public void sendMessage(String... message) {
        this.player.sendMessage(message);
    }

    public Object getMetadata(String key) {
        return metadata.get(key);
    }

    /**
     * A stored null counts as absent, so the default is returned both for a missing key and for a
     * key mapped to null.
     */
    public Object getMetadata(String key, Object defaultValue) {
        Object obj = getMetadata(key);
        return obj != null ? obj : defaultValue;
    }

    public Object setMetadata(String key, Object value) {
        return metadata.put(key, value);
    }

    public Object removeMetadata(String key) {
        return metadata.remove(key);
    }

    public Object removeMetadata(String key, Object defaultValue) {
        Object obj = removeMetadata(key);
        return obj != null ? obj : defaultValue;
    }

    /**
     * False for a key mapped to null, because it tests the value rather than the presence of the
     * key.
     */
    public boolean hasMetadata(String key) {
        return getMetadata(key) != null;
    }

    public GamePlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
