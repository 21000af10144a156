package me.quanebex.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The teleports the server sent a player that the client has not reached yet: from 1.9 on the client confirms each
 * by its id; before that, and in any case, a move packet to the teleport's position ends it.
 */
public class TeleportTracker {
    private final Deque<Teleport> pending = new ArrayDeque<>();

    public synchronized void addTeleport(Location location, int id) {
        pending.addLast(new Teleport(location, id));
    }

    public synchronized void queueTeleport(Location location) {
        pending.addLast(new Teleport(location, -1));
    }

    public synchronized void confirmTeleport(int id) {
        for (Teleport teleport : pending) {
            if (teleport.id == id) {
                teleport.confirmed = true;
            }
        }
    }

    /** A move packet at a pending teleport's position ends that teleport and the ones before it. */
    public synchronized void handleMove(PacketEvent event, Player player, PacketContainer packet) {
        if (pending.isEmpty() || !packet.getBooleans().readSafely(1)) {
            return;
        }
        double x = packet.getDoubles().readSafely(0);
        double y = packet.getDoubles().readSafely(1);
        double z = packet.getDoubles().readSafely(2);
        Teleport reached = null;
        for (Teleport teleport : pending) {
            Location location = teleport.location;
            if (Math.abs(location.getX() - x) < 1.0E-4 && Math.abs(location.getY() - y) < 1.0E-4 && Math.abs(location.getZ() - z) < 1.0E-4) {
                reached = teleport;
            }
        }
        if (reached != null) {
            while (pending.removeFirst() != reached) {
                // the earlier teleports were overtaken by this one
            }
        }
    }

    private static class Teleport {
        private final Location location;
        private final int id;
        private boolean confirmed;

        Teleport(Location location, int id) {
            this.location = location;
            this.id = id;
        }
    }
}
