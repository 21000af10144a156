package ua.zennedor.api.scoreboard;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.ChatColor;

import ua.zennedor.api.scoreboard.wrappers.AbstractPacket;

/**
 * One sidebar line: a score whose value is the line index, held by an invisible entry (a colour
 * code per index) of a team whose prefix and suffix carry the text, 16 characters each.
 */
public class ScoreboardLine {

    private static final int MODE_CREATE = 0;
    private static final int MODE_REMOVE = 1;
    private static final int MODE_UPDATE = 2;
    private static final int PART_LENGTH = 16;

    private final int index;
    private final Scoreboard scoreboard;
    private final String teamName;
    private final String entry;
    private String text;

    public ScoreboardLine(int index, String text, Scoreboard scoreboard) {
        this.index = index;
        this.text = text;
        this.scoreboard = scoreboard;
        this.teamName = scoreboard.getObjective().getName() + index;
        this.entry = ChatColor.values()[index].toString() + ChatColor.RESET;
        scoreboard.broadcastPacket(getTeamPacket(MODE_CREATE));
        scoreboard.broadcastPacket(getScorePacket(EnumWrappers.ScoreboardAction.CHANGE));
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        scoreboard.broadcastPacket(getTeamPacket(MODE_UPDATE));
    }

    public void hide() {
        scoreboard.broadcastPacket(getTeamPacket(MODE_REMOVE));
        scoreboard.broadcastPacket(getScorePacket(EnumWrappers.ScoreboardAction.REMOVE));
    }

    /**
     * Mode 0 creates the team with its entry, 1 removes it, 2 updates its prefix and suffix.
     */
    public AbstractPacket getTeamPacket(int mode) {
        AbstractPacket packet = new AbstractPacket(PacketType.Play.Server.SCOREBOARD_TEAM) {
        };
        packet.getHandle().getStrings().write(0, teamName);
        if (mode != MODE_REMOVE) {
            // The text is split after 16 characters, and the suffix carries on with the prefix's
            // last colours; a colour code is never cut in two.
            int split = Math.min(text.length(), PART_LENGTH);
            if (split > 0 && split < text.length() && text.charAt(split - 1) == ChatColor.COLOR_CHAR) split--;
            String prefix = text.substring(0, split);
            String suffix = ChatColor.getLastColors(prefix) + text.substring(split);
            packet.getHandle().getStrings()
                    .write(1, teamName)
                    .write(2, prefix)
                    .write(3, suffix.length() > PART_LENGTH ? suffix.substring(0, PART_LENGTH) : suffix);
        }
        packet.getHandle().getIntegers().write(0, -1).write(1, mode);
        if (mode == MODE_CREATE) {
            Collection<String> entries = Collections.singletonList(entry);
            packet.getHandle().getSpecificModifier(Collection.class).write(0, entries);
        }
        return packet;
    }

    public AbstractPacket getScorePacket(EnumWrappers.ScoreboardAction action) {
        AbstractPacket packet = new AbstractPacket(PacketType.Play.Server.SCOREBOARD_SCORE) {
        };
        packet.getHandle().getStrings().write(0, entry).write(1, scoreboard.getObjective().getName());
        packet.getHandle().getIntegers().write(0, index);
        packet.getHandle().getScoreboardActions().write(0, action);
        return packet;
    }
}
