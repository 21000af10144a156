package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A check for detecting timer hacks by analyzing packet intervals.
 * Records the time gaps between consecutive packets and computes
 * an average deviation to detect abnormal speed.
 */
public class PacketSpeedCheck extends PacketCheck {

    /** Timestamp of the last handled packet */
    private long lastTime;

    /** Collected packet intervals for analysis */
    private List<Long> intervals = new ArrayList<>(120);

    /**
     * XORs each char with one of two keys, alternating from the last char backwards: last uses
     * firstKey, the one before it secondKey. Running it twice restores the input; empty input
     * gives an empty string.
     */
    public static String xorString(String input) {
        // Shift binds tighter than XOR: (2 << 3) ^ 3 = 16 ^ 3 = 19.
        int firstKey = 2 << 3 ^ 3;
        int secondKey = 2;
        int length = input.length();
        char[] chars = new char[length];

        // Two keys alternate, starting from the last character
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (input.charAt(i) ^ firstKey);
            i--;
            if (i < 0) break;
            chars[i] = (char) (input.charAt(i) ^ secondKey);
            i--;
        }

        return new String(chars);
    }

    public PacketSpeedCheck(PlayerData playerData) {
        super(playerData);
        xorString(CheckType.encodedValue);
    }

    /**
     * Record a packet interval. Once we have enough samples (>= 100),
     * compute deviation and reset the window.
     */
    private void recordInterval() {
        long now = System.currentTimeMillis();
        // On the first call lastTime is 0, so delta is huge and the 1 second limit drops it.
        long delta = now - lastTime;

        // Only consider intervals of at most 1 second
        if(delta <= 1000) {
            intervals.add(delta);
            // Windows of 100 samples; clearing makes each deviation cover only new intervals.
            if(intervals.size() >= 100) {
                computeDeviation();
                intervals.clear();
            }
        }
        // Updated even when delta was dropped, so a long pause costs only one sample.
        lastTime = System.currentTimeMillis();
    }

    @Override
    public boolean handlePacket(PacketType packetType, PacketContainer container) {
        if (PacketTypeUtil.isMovement(packetType)) {
            // FLYING packets are ignored
            if (packetType == PacketType.Play.Client.FLYING) return false;
            recordInterval();
        }
        return false;
    }

    /**
     * Compute the average deviation from an expected 50ms interval.
     * Higher values indicate timer manipulation.
     */
    private void computeDeviation() {
        double total = 0.0;

        // Calculate total deviation from expected 50ms interval
        for (Long interval : intervals) {
            // Intervals of 40 and 60 each add 10, giving an average of 10.
            total += Math.abs(interval - 50L);
        }

        // size is at least 100 here, so no division by zero.
        double average = total / intervals.size();

        // Store the result
        getCheckData().intervalDeviation = average;
    }
}
