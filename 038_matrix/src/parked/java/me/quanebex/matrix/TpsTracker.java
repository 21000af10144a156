/*
 * Measures the time between accepted client packets, ignoring FLYING. Every 100 samples it stores
 * the samples' mean distance from 50 ms in the player data as timerDeviation and starts a new
 * batch. filterPacket feeds recordTick and returns false on both paths. The class also holds a
 * static string decoder.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class TpsTracker extends Check {
    public TpsTracker(CheckContext context) {
        super(context);
        this.setType(CheckType.TIMER);
    }

    private long lastTickTime;
    private List<Long> tickDurations = new ArrayList<>(120);

    @Override
    public boolean filterPacket(PacketType packetType, PacketContainer container) {
        if (PacketFilter.accepts(packetType) && packetType != PacketType.Play.Client.FLYING) {
            this.recordTick();
            return false;
        }
        return false;
    }

    private void recordTick() {
        // A gap over 1000 ms only resets the timestamp without recording a sample. This includes
        // the first call, while lastTickTime is still 0.
        long lasting = System.currentTimeMillis() - lastTickTime;
        if (lasting > 1000) {
            lastTickTime = System.currentTimeMillis();
            return;
        }
        tickDurations.add(lasting);
        if (tickDurations.size() >= 100) {
            computeAverage();
            tickDurations.clear();
        }
        lastTickTime = System.currentTimeMillis();
    }

    private void computeAverage() {
        double sum = 0;
        for (long duration : tickDurations) {
            // Example: intervals of 40 ms and 60 ms each deviate 10 from 50, so the average is 10.
            sum += Math.abs(duration - 50);
        }
        double average = sum / tickDurations.size();
        getData().timerDeviation = average;
    }

    // Walks the string from the end, XOR-ing characters alternately with two keys.
    public static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] decoded = new char[length];
        int secondKey = (4 << 4) ^ 2 << 1;
        int firstKey = 2;
        int index = length - 1;
        while (index >= 0) {
            // The last character is paired with firstKey. With an odd length, the loop ends on
            // firstKey through the break.
            decoded[index] = (char) (encoded.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            decoded[index] = (char) (encoded.charAt(index) ^ secondKey);
            index--;
        }
        return new String(decoded);
    }
}
