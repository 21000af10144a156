/*
 * Title and subtitle text with fade-in, show and fade-out times, which can be stored in Bukkit
 * configuration through serialize and the map constructor; Game registers the class for this.
 * Sending formats the stored texts with the given arguments, color-parses the result, and hands it
 * with the three times to TitleAPI. It goes either to the given players or through the TitleAPI
 * overload that takes no recipient list.
 */
package ua.zennedor.api.game;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.entity.Player;

import ua.zennedor.api.utils.ChatUtils;
import ua.zennedor.api.utils.TitleAPI;

public class GameTitle implements ConfigurationSerializable {

    private String title;
    private String subtitle;
    private int fadeInTime;
    private int showTime;
    private int fadeOutTime;

    /**
     * Used by Bukkit deserialization; colors are parsed at load, and a time key that is missing or
     * not an integer fails when cast to int.
     */
    public GameTitle(Map<String, Object> map) {
        this.title = ChatUtils.parseColor((String) map.get("title"));
        this.subtitle = ChatUtils.parseColor((String) map.get("subtitle"));
        this.fadeInTime = (int) map.get("fadeInTime");
        this.showTime = (int) map.get("showTime");
        this.fadeOutTime = (int) map.get("fadeOutTime");
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = Maps.newHashMap();
        map.put("title", this.title);
        map.put("subtitle", this.subtitle);
        map.put("fadeInTime", this.fadeInTime);
        map.put("showTime", this.showTime);
        map.put("fadeOutTime", this.fadeOutTime);
        return map;
    }

    public void sendTitle(Collection<Player> players, Object... args) {
        // Arguments are formatted into both texts first and the result is color-parsed, so text
        // already parsed at load passes through parseColor a second time.
        TitleAPI.broadcastTitle(players,
                ChatUtils.parseColor(ChatUtils.formatString(title, args)),
                ChatUtils.parseColor(ChatUtils.formatString(subtitle, args)),
                fadeInTime, showTime, fadeOutTime);
    }

    public void sendTitle(Player player, Object... args) {
        // Wraps the single player in an immutable one-element set and reuses the collection
        // overload.
        sendTitle(Collections.singleton(player), args);
    }

    public void broadcastTitle(Object... args) {
        TitleAPI.broadcastTitle(
                ChatUtils.parseColor(ChatUtils.formatString(title, args)),
                ChatUtils.parseColor(ChatUtils.formatString(subtitle, args)),
                fadeInTime, showTime, fadeOutTime);
    }

    public GameTitle(String title, String subtitle, int fadeInTime, int showTime, int fadeOutTime) {
        this.title = title;
        this.subtitle = subtitle;
        this.fadeInTime = fadeInTime;
        this.showTime = showTime;
        this.fadeOutTime = fadeOutTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getFadeInTime() {
        return fadeInTime;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getFadeOutTime() {
        return fadeOutTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFadeInTime(int fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setFadeOutTime(int fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }
}
