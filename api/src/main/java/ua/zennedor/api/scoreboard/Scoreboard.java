/*
 * Keeps one sidebar objective, up to 15 numbered lines and the set of players who currently see
 * it, and turns every change into ProtocolLib packets for those players. send creates the
 * objective for each new viewer, replays each line's team packet (mode 0) and score CHANGE packet,
 * then shows the objective. unregister does the reverse with team mode 1 and score REMOVE before
 * removing the objective. Line edits go through ScoreboardLine objects that are handed this board,
 * and broadcastPacket pushes a packet to every current viewer.
 */
package ua.zennedor.api.scoreboard;

import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

import ua.zennedor.api.scoreboard.wrappers.AbstractPacket;

public class Scoreboard {

    /**
     * Created once in the constructor; with the one-argument constructor the name doubles as the
     * display name.
     */
    private final ScoreboardObjective objective;

    public Scoreboard(String name, String displayName) {
        this.objective = new ScoreboardObjective(name, displayName);
    }

    public Scoreboard(String name) {
        this.objective = new ScoreboardObjective(name, name);
    }

    private final Set<Player> players = new HashSet<>();
    private final Map<Integer, ScoreboardLine> lines = new HashMap<>();

    public ScoreboardObjective getObjective() {
        return objective;
    }

    public void setLines(List<String> lines) {
        // Fills indices bottom-up from the end of the list, so the first string lands on the
        // highest index. For example, with 3 strings, indices 0, 1 and 2 get elements 2, 1 and 0,
        // and indices 3 to 14 are removed. Strings beyond the 15th are ignored.
        for (int i = 0; i < 15; i++)
            if (lines.size() > i) this.setLine(i, lines.get(lines.size() - 1 - i));
            else this.removeLine(i);
    }

    public void setLine(int index, String text) {
        ScoreboardLine line = this.getLine(index);
        // A new line is given this board and its index; an existing line only has its text
        // changed, so its map entry is kept.
        if (line == null) lines.put(index, new ScoreboardLine(index, text, this));
        else line.setText(text);
    }

    public ScoreboardLine getLine(int index) {
        return this.lines.get(index);
    }

    public void removeLine(int index) {
        // The entry leaves the map before hide runs, and hide is called only when the index was
        // actually in use.
        ScoreboardLine line = this.lines.remove(index);
        if (line != null) line.hide();
    }

    public void removeLines() {
        for (int i = 0; i < 15; i++)
            removeLine(i);
    }

    public void setDisplayName(String displayName) {
        this.getObjective().setDisplayName(displayName, this);
    }

    public Set<Player> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public Map<Integer, ScoreboardLine> getLines() {
        return Collections.unmodifiableMap(lines);
    }

    public void broadcastPacket(AbstractPacket packet) {
        if (packet != null)
            players.forEach(packet::sendPacket);
    }

    public void unregister(Player player) {
        if (this.players.contains(player)) {
            // Per-line removal packets go out before the objective is removed, mirroring the order
            // used in send.
            lines.values().forEach(line -> {
                line.getTeamPacket(1).sendPacket(player);
                line.getScorePacket(EnumWrappers.ScoreboardAction.REMOVE).sendPacket(player);
            });
            objective.remove(player);
            this.players.remove(player);
        } else System.out.printf("WARNING: Player %s is not receiving this scoreboard!", player.getName());
    }

    public Collection<Player> unregisterForAll() {
        // The copy is needed because unregister removes from players, and iterating the live set
        // while doing so would throw ConcurrentModificationException. The returned collection
        // lists who was unregistered.
        Set<Player> copied = new HashSet<>(this.players);
        copied.forEach(this::unregister);
        return copied;
    }

    public void send(Player... players) {
        for (Player player : players)
            if (!this.players.contains(player)) {
                objective.create(player);
                lines.values().forEach(line -> {
                    line.getTeamPacket(0).sendPacket(player);
                    line.getScorePacket(EnumWrappers.ScoreboardAction.CHANGE).sendPacket(player);
                });
                objective.show(player);
            } else System.out.printf("WARNING: Player %s already receiving this scoreboard!", player.getName());
        // Adds every argument after the loop; duplicates collapse in the set.
        Collections.addAll(this.players, players);
    }

}
