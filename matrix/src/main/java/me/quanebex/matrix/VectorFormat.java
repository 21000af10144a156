package me.quanebex.matrix;

import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/**
 * Positions and vectors as the checks' messages show them.
 */
public class VectorFormat {
    // A flow flag its readers test: null on a normal run
    private static String flag;

    /** The two ground states of a move, "from/to". */
    public static String format(boolean fromGround, boolean toGround) {
        return fromGround + "/" + toGround;
    }

    /** The flags, comma-separated. */
    public static String format(boolean[] flags) {
        StringJoiner joiner = new StringJoiner(",");
        for (boolean flag : flags) {
            joiner.add(String.valueOf(flag));
        }
        return joiner.toString();
    }

    /** The vector to three decimals, "x, y, z". */
    public static String format(Vector vector) {
        return String.format(Locale.ROOT, "%.3f, %.3f, %.3f", vector.getX(), vector.getY(), vector.getZ());
    }

    /** Where a move went from and to. */
    public static String formatEvent(PlayerMoveEvent event) {
        return formatLocation(event.getFrom()) + " -> " + formatLocation(event.getTo());
    }

    public static String formatGround(boolean fromGround, boolean toGround) {
        return format(fromGround, toGround);
    }

    /** The tags, comma-separated. */
    public static String formatList(List<String> values) {
        return String.join(",", values);
    }

    public static String formatVector(Vector vector) {
        return format(vector);
    }

    /** The coordinates to three decimals, "x, y, z". */
    public static String formatLocation(Location location) {
        return String.format(Locale.ROOT, "%.3f, %.3f, %.3f", location.getX(), location.getY(), location.getZ());
    }

    public static String getFlag() {
        return flag;
    }
}
