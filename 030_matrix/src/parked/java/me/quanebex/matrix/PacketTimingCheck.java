/*
 * Measures how evenly a player sends movement packets. Each movement packet other than FLYING
 * records the milliseconds since the previous one, and every 100 samples the mean absolute gap
 * from 50 ms is written to the player's data as packetTimingDeviation. It never asks for a packet
 * to be cancelled.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PacketTimingCheck extends me.quanebex.matrix.MatrixContext {

    /**
     * Starts at 0, so the first packet sees a gap far over a second and only sets the clock.
     */
    private long lastTimestamp;

    /**
     * Capacity 120 leaves room above the batch size of 100, so the list does not grow before a
     * batch is flushed.
     */
    private List<Long> intervals = new ArrayList<>(120);

    @Override
    public boolean handleIncoming(PacketType type, PacketContainer packet) {
        if (!PacketUtil.isMovement(type)) {
            return false;
        } else if (type == PacketType.Play.Client.FLYING) {
            return false;
        }

        this.recordInterval();
        return false;
    }

    private void recordInterval() {
        long elapsed = System.currentTimeMillis() - this.lastTimestamp;

        // Gaps over a second, such as lag or a pause, are not recorded; a 1500 ms gap only resets
        // the clock.
        if (elapsed > 1000L) {
            this.lastTimestamp = System.currentTimeMillis();
            return;
        }

        this.intervals.add(elapsed);

        if (this.intervals.size() >= 100) {
            this.updateAverageDeviation();
            // Clearing after each average makes batches separate windows of 100 samples rather
            // than a rolling window.
            this.intervals.clear();
        }

        this.lastTimestamp = System.currentTimeMillis();
    }

    // Walks the string from the end, XORing characters alternately with two keys.
    public static String decode(String encoded) {
        char[] chars = new char[encoded.length()];
        int firstKey = 4 << 4 ^ 2 << 1;
        int secondKey = 5 << 3 ^ (3 ^ 5);

        for (int index = encoded.length() - 1; index >= 0; --index) {
            chars[index] = (char) (encoded.charAt(index) ^ firstKey);
            if (--index < 0) {
                break;
            }
            chars[index] = (char) (encoded.charAt(index) ^ secondKey);
        }

        return new String(chars);
    }

    public PacketTimingCheck(me.quanebex.matrix.PlayerData data) {
        super(data);
        decode(me.quanebex.matrix.ArrayHolder.timingCheckString);
    }

    // Mean absolute distance of the collected intervals from 50 ms.
    private void updateAverageDeviation() {
        double sum = 0.0;
        Iterator iterator;

        for (iterator = this.intervals.iterator(); iterator.hasNext(); ) {
            Long interval = (Long) iterator.next();
            sum += Math.abs(interval.longValue() - 50L);
        }

        // Size is at least 100 here, so this never divides by zero; gaps of 40 and 60 ms would
        // each add 10 and average to 10.
        sum /= this.intervals.size();
        this.getData().packetTimingDeviation = sum;
    }
}
