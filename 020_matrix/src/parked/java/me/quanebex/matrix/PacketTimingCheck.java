/*
 * Measures how evenly a client sends packets other than FLYING. Each gap since the previous packet
 * is recorded, and once 100 gaps are collected their mean distance from 50 ms is stored as the
 * data's average and the list starts over. Gaps above one second only reset the timestamp, so
 * pauses stay out of the sample. handlePacket never cancels or consumes a packet.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class PacketTimingCheck extends ViolationCounter {

    private List<Long> intervals = new ArrayList<>(120);
    private long lastTimestamp;

    public PacketTimingCheck(CheckContext2 context2) {
        super(context2);
        setType(CheckType.PACKET_TIMING);
    }

    @Override
    public boolean handlePacket(PacketType packetType, PacketContainer packet) {
        if (!PacketFilter.isSupported(packetType) || packetType == PacketType.Play.Client.FLYING) return false;
        recordInterval();
        return false;
    }

    private void recordInterval() {
        // lastTimestamp starts at 0, so the first call sees a huge gap and only sets the
        // timestamp.
        long lastInterval = System.currentTimeMillis() - lastTimestamp;
        if (lastInterval > 1000) {
            lastTimestamp = System.currentTimeMillis();
            return;
        }
        this.intervals.add(lastInterval);

        if (intervals.size() >= 100) {

            this.computeAverageInterval();


            this.intervals.clear();
        }

        this.lastTimestamp = System.currentTimeMillis();
    }

    private void computeAverageInterval() {
        double sum = 0;
        for (long interval : this.intervals) {
            long diff = Math.abs(interval - 50L);
            sum += diff;
        }

        // Example: gaps 40, 55 and 50 give deviations 10, 5 and 0, so the average is 5; the list
        // holds at least 100 entries here, so the division is never by zero.
        double average = sum / this.intervals.size();

        this.getData().average = average;
    }

    // Characters are XORed from the end, alternating between two keys.
    public static String decodeString(String string) {
        int index;
        int position;
        String source = string;
        char[] chars = new char[source.length()];
        int secondKey = (3 ^ 5) << 3 ^ 2;
        int firstKey = 1 << 3 ^ (2 ^ 5);
        // Empty input makes index -1, so an empty string is returned at once.
        int cursor = index = source.length() - 1;
        while (true) {
            if (index < 0) {
                return new String(chars);
            }
            position = cursor--;
            chars[position] = (char)(source.charAt(position) ^ firstKey);
            if (cursor < 0) break;
            int nextPosition = cursor--;
            chars[nextPosition] = (char)(source.charAt(nextPosition) ^ secondKey);
            index = cursor;
        }
        return new String(chars);
    }
}
