/*
 * Holds one Scoreboard per player UUID in a static map. A board is created and sent the first time
 * any helper asks for it, and it is unregistered and dropped when the player quits. Building an
 * instance registers the quit listener with the plugin, so one instance must exist for quit
 * cleanup to happen. The static send helpers all go through getScoreboard.
 */
package ua.zennedor.api.scoreboard;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ScoreboardManager implements Listener {

    /**
     * Static, so it is shared by all instances; the listener and the static helpers see the same
     * boards.
     */
    private static final Map<UUID, Scoreboard> scoreboards = Maps.newHashMap();

    public ScoreboardManager(Plugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        unregisterScoreboard(event.getPlayer());
    }

    /**
     * Lazily creates a board named "chromoboard" for this player and sends it before storing it,
     * so a freshly returned board already has a viewer.
     */
    public static Scoreboard getScoreboard(Player player) {
        Scoreboard sb = scoreboards.get(player.getUniqueId());
        if (sb == null) {
            sb = new Scoreboard("chromoboard");
            sb.send(player);
            scoreboards.put(player.getUniqueId(), sb);
        }
        return sb;
    }

    public static void unregisterScoreboard(Player player) {
        Scoreboard sb = scoreboards.remove(player.getUniqueId());
        // Quitting without a stored board is a no-op.
        if (sb != null) sb.unregister(player);
    }

    public static void sendBoard(Player player, String displayName, List<String> lines) {
        Scoreboard sb = getScoreboard(player);
        // The title is set before the lines, on the same board instance.
        sb.setDisplayName(displayName);
        sb.setLines(lines);
    }

    public static void sendDisplayName(Player player, String displayName) {
        getScoreboard(player).setDisplayName(displayName);
    }

    public static void sendLines(Player player, List<String> lines) {
        getScoreboard(player).setLines(lines);
    }

}
