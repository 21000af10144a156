/*
 * Measures how evenly a player's filtered packets arrive and stores the result in the player's
 * check data. onPacket passes each matching packet other than FLYING to recordInterval, which
 * records the milliseconds since the previous one. After 100 recorded gaps, updateAverageDeviation
 * averages their distance from 50 ms into averageDeviation, and the list starts over.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class PacketIntervalCheck extends PacketCheck {
    private List<Long> intervals = new ArrayList<>(120);
    /**
     * Starts at 0, so the first packet's gap is far over 1000 ms and only sets the baseline.
     */
    private long lastPacketTime;

    public PacketIntervalCheck(PacketCheckContext context) {
        super(context);
        xorString(Guard.encodedValue);
    }

    private void updateAverageDeviation() {
        int[] c = Guard.getFlowKeys();
        double sum = 0;
        for (long interval : intervals) {
            sum += Math.abs(interval - 50);
            if (c == null) {
                return;
            }
        }
        // Only reached once 100 gaps are stored, so the size is never zero; e.g. gaps of 40 and 60
        // ms give deviations of 10 and 10, an average of 10.
        double averageDeviation = sum / intervals.size();
        getData().averageDeviation = averageDeviation;
    }

    private void recordInterval() {
        int[] c = Guard.getFlowKeys();
        long interval = System.currentTimeMillis() - lastPacketTime;
        // A long pause restarts timing instead of adding one huge gap to the average.
        if (c == null || interval > 1000) { // If more than 1 second has passed since the last packet
            lastPacketTime = System.currentTimeMillis();
            return;
        }

        intervals.add(interval);
        if (intervals.size() >= 100) { // If we have enough packets
            updateAverageDeviation();
            intervals.clear();
        }
        lastPacketTime = System.currentTimeMillis();
    }

    @Override
    public boolean onPacket(PacketType type, PacketContainer packet) {
        int[] c = Guard.getFlowKeys();
        boolean matches = PacketFilter.matches(type);
        if (c == null) {
            return matches;
        }
        // Returns false after timing, but returns the raw filter result when the key array is
        // null.
        if (matches && type != PacketType.Play.Client.FLYING) {
            recordInterval();
        }
        return false;
    }

    // XORs from the last character backwards, alternating between two keys
    public static String xorString(String input) {
        int[] c = Guard.getFlowKeys();
        int key0 = 57;
        int key1 = 37;
        char[] output = new char[input.length()];
        boolean alternate = false;
        // Starts with 57 at the last index and switches keys each step; with a null key array
        // every character uses 57.
        for (int i = input.length() - 1; i >= 0; --i) {
            output[i] = (char)(input.charAt(i) ^ (alternate ? key1 : key0));
            alternate = c != null && !alternate;
        }
        return new String(output);
    }
}
