package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Measures client packet timing. onPacket passes accepted non-FLYING packets to recordInterval,
 * which stores the gap since the previous one. Every 100 stored gaps, updateDeviation averages how
 * far each gap is from 50 ms, writes that average to the player's packetDeviation, and the list is
 * cleared. lastTime is shared between calls and is reset even when a gap is dropped.
 */
public class PacketTimingCheck extends Check {
    /**
     * An initial capacity of 120 exceeds the 100-gap batch, so a full batch never has to grow the
     * list.
     */
    private List<Long> intervals = new ArrayList(120);
    /**
     * Starts at 0, so the first gap equals the current epoch time and is dropped by the one-second
     * rule.
     */
    private long lastTime;

    private void recordInterval() {
        boolean alternate = Flags.isAlternate();
        long interval = System.currentTimeMillis() - this.lastTime;
        if (!alternate) {
            // gaps longer than a second are not recorded
            if (interval > 1000L) {
                this.lastTime = System.currentTimeMillis();
                return;
            }

            this.intervals.add(interval);
            // The trigger is count-based, not time-based: a batch closes on the 100th accepted
            // gap, however long that takes.
            if (this.intervals.size() >= 100) {
                this.updateDeviation();
                this.intervals.clear();
            }
        }

        this.lastTime = System.currentTimeMillis();
    }

    private void updateDeviation() {
        boolean normal = Flags.isDefault();
        double sum = 0.0D;
        Iterator iterator = this.intervals.iterator();

        while (iterator.hasNext()) {
            long diff = (Long) iterator.next();
            // Example: gaps of 45, 50 and 60 ms add 5, 0 and 10.
            sum += Math.abs(diff - 50L);
            if (!normal) {
                return;
            }
        }

        // The divisor is the batch size of 100, so a sum of 500 gives a deviation of 5.0.
        double avgDeviation = sum / (double) this.intervals.size();
        this.getPlayerData().packetDeviation = avgDeviation;
    }

    // xors each char in place, alternating two keys from the last char backwards
    public static String decodeString(String encoded) {
        boolean normal = Flags.isDefault();
        int key1 = 2 << 3 ^ 2;
        int key2 = (3 ^ 5) << 4 ^ (3 << 2 ^ 3);
        char[] result = new char[encoded.length()];
        boolean useFirst = true;

        for (int i = encoded.length() - 1; i >= 0; --i) {
            result[i] = (char) (encoded.charAt(i) ^ (useFirst ? key1 : key2));
            // When Flags.isDefault() is false, useFirst stays true and every character uses key1.
            useFirst = !normal || !useFirst;
        }

        return new String(result);
    }

    @Override
    public boolean onPacket(PacketType packetType, PacketContainer packetContainer) {
        boolean alternate = Flags.isAlternate();
        boolean matches = PacketFilter.accepts(packetType);
        // In alternate mode this returns the filter's verdict and records nothing; otherwise it
        // always returns false.
        if (alternate) {
            return matches;
        }

        if (matches && packetType != PacketType.Play.Client.FLYING) {
            this.recordInterval();
        }

        return false;
    }

    public PacketTimingCheck(PlayerData playerData) {
        super(playerData);
        this.setType(Flags.TIMER_TYPE);
    }
}
