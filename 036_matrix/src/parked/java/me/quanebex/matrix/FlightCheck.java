/*
 * Tracks the timing of a player's movement packets and keeps a running offset that rises when
 * packets arrive faster than every 50 ms and falls when they arrive slower. shouldCancel passes
 * each movement packet to checkFlying but never cancels it. Teleports and server POSITION packets
 * each subtract 2 from the offset, and getOffset exposes the current value.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.event.player.PlayerTeleportEvent;

public class FlightCheck extends CheckBase {
    private double offset;
    private long lastTime = TimeUtil.now();

    public FlightCheck(CheckContext ctx) {
        super(ctx);
        this.offset = -25;
        listenTo(Constants.MOVEMENT_PACKETS);
    }

    private void checkFlying(final PacketType type) {
        long now = TimeUtil.now();
        // Math.abs keeps the interval non-negative even if the clock reading moves backwards.
        long interval = Math.abs(now - lastTime);
        lastTime = now;

        // Long gaps between flying packets count as a regular interval
        if (type == PacketType.Play.Client.FLYING) {
            if (interval > 55) interval = 50;
        }

        // Each packet shifts the offset by its deviation from 50 ms, e.g. 40 ms adds 0.2 and 60 ms
        // subtracts 0.2.
        double intervalInverse = (50 - interval) / 50D;
        offset += intervalInverse;

        // Only slow packets pull the offset back toward a band, e.g. 30 drops by 0.5 to 29.5, then
        // halves to 14.75.
        if (interval > 51) {
            if (offset < 0) offset += 0.02;
            if (offset > 9) offset -= 0.5;
            if (offset > 1 && offset < 9) offset -= 0.1;
            if (offset > 20) offset /= 2;
        }

        // Lower bound of the offset
        if (offset < -25) offset = -25;
    }

    /**
     * XOR with the same alternating keys, starting at the last character, so applying this twice
     * returns the input.
     */
    public static String decodeString(String str) {
        int len = str.length();
        char[] result = new char[len];
        int key1 = 5 << 4 ^ (2 ^ 5) << 1;
        int key2 = 4 << 3 ^ 4;
        // Walk backwards, alternating between the two keys
        int i = len - 1;
        while (i >= 0) {
            result[i] = (char) (str.charAt(i) ^ key1);
            i--;
            if (i < 0) break;
            result[i] = (char) (str.charAt(i) ^ key2);
            i--;
        }
        return new String(result);
    }

    @Override
    public boolean shouldCancel(PacketType type, PacketContainer packetContainer) {
        if (!PacketUtil.isMovementPacket(type)) return false;
        checkFlying(type);
        return false;
    }

    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        offset -= 2;
    }

    @Override
    public boolean onServerPosition(PacketType type, PacketContainer packetContainer) {
        if (type == PacketType.Play.Server.POSITION) {
            offset -= 2;
        }
        return false;
    }

    public double getOffset() {
        return offset;
    }
}
