package ua.zennedor.api.scoreboard;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

import ua.zennedor.api.scoreboard.wrappers.AbstractPacket;

/**
 * The sidebar objective of a packet scoreboard: created, shown in the sidebar and removed per
 * player.
 */
public class ScoreboardObjective {

    private static final int MODE_CREATE = 0;
    private static final int MODE_REMOVE = 1;
    private static final int MODE_UPDATE = 2;
    private static final int SIDEBAR = 1;

    private final String name;
    private String displayName;

    public ScoreboardObjective(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName, Scoreboard scoreboard) {
        this.displayName = displayName;
        scoreboard.broadcastPacket(getObjectivePacket(MODE_UPDATE));
    }

    public void create(Player player) {
        getObjectivePacket(MODE_CREATE).sendPacket(player);
    }

    public void show(Player player) {
        AbstractPacket packet = new AbstractPacket(PacketType.Play.Server.SCOREBOARD_DISPLAY_OBJECTIVE) {
        };
        packet.getHandle().getIntegers().write(0, SIDEBAR);
        packet.getHandle().getStrings().write(0, name);
        packet.sendPacket(player);
    }

    public void remove(Player player) {
        getObjectivePacket(MODE_REMOVE).sendPacket(player);
    }

    private AbstractPacket getObjectivePacket(int mode) {
        AbstractPacket packet = new AbstractPacket(PacketType.Play.Server.SCOREBOARD_OBJECTIVE) {
        };
        packet.getHandle().getStrings().write(0, name);
        if (mode != MODE_REMOVE) packet.getHandle().getStrings().write(1, displayName);
        packet.getHandle().getIntegers().write(0, mode);
        return packet;
    }
}
