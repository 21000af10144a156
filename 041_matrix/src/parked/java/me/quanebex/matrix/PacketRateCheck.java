/*
 * Measures how regular the gaps are between a player's relevant non-flying packets. Each such
 * packet records the time since the previous one. After 100 gaps, the mean absolute difference
 * from 50 ms is written to the stats and the buffer starts over.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PacketRateCheck extends MoveCheck {

    private List<Long> timestamps = new ArrayList<>(120);
    private long lastSampleTime;

    public PacketRateCheck(CheckContext context) {
        super(context);
        setMode(CallGuard.SAMPLE_MODE);
    }

    @Override
    public boolean handlePacket(PacketType type, PacketContainer container) {
        if (PacketFilter.isRelevant(type) && type != PacketType.Play.Client.FLYING) {
            recordSample();
        }
        return false;
    }

    private void recordSample() {
        long delta = System.currentTimeMillis() - lastSampleTime;
        // Gaps over one second only restart the clock and are not sampled. This includes the first
        // packet, when lastSampleTime is still 0.
        if (delta > 1000L) {
            lastSampleTime = System.currentTimeMillis();
            return;
        }
        timestamps.add(delta);
        // Clearing here keeps the list at 100 entries at most, so each average covers a fresh
        // window.
        if (timestamps.size() >= 100) {
            updateAverageDeviation();
            timestamps.clear();
        }
        lastSampleTime = System.currentTimeMillis();
    }

    private void updateAverageDeviation() {
        double sum = 0.0;
        final Iterator<Long> it = timestamps.iterator();
        while (true) {
            double average;
            if (!it.hasNext()) {
                // Size is at least 100 here, so there is no division by zero. Gaps of 40 ms and 60
                // ms each add 10 to the sum.
                average = sum / timestamps.size();
                getStats().averageDeviation = average;
                return;
            }
            final Long delta = it.next();
            sum += Math.abs(delta - 50L);
        }
    }

    /**
     * Each character is XORed with one of two fixed keys, chosen by its position counted from the
     * end. Applying the method twice returns the input.
     */
    public static String xorChars(String input) {
        char[] chars = new char[input.length()];
        int index = input.length() - 1;
        // walks backwards from the last character, alternating between two keys
        while (index >= 0) {
            chars[index] = (char) (input.charAt(index) ^ (1 << 3 ^ (2 ^ 5)));
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ ((3 ^ 5) << 3));
            index--;
        }
        return new String(chars);
    }
}
