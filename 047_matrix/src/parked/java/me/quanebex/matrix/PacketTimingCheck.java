/*
 * Measures how evenly a player's movement packets arrive. Each move packet other than FLYING
 * records the milliseconds since the previous one; each batch of 100 gaps becomes their mean
 * distance from 50 ms, stored as timerDeviation in the player data, then the list is cleared.
 * onPacket always returns false.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class PacketTimingCheck extends PacketCheck {

    private List<Long> delays = new ArrayList<>(120);
    private long lastTime;

    public PacketTimingCheck(CheckRegistry checkRegistry) {
        super(checkRegistry);
        setCheckType(CheckType.TIMER);
    }

    @Override
    public boolean onPacket(PacketType receive, PacketContainer packet) {
        if(PacketUtils.isMovePacket(receive)){
            if(receive == PacketType.Play.Client.FLYING)
                return false;
            recordTick();
            return false;
        }
        return false;
    }

    private void recordTick(){
        final long delay = System.currentTimeMillis() - lastTime;
        // Gaps over one second are dropped while lastTime still advances, so pauses, and the first
        // packet when lastTime is 0, never enter the average.
        if(delay <= 1000){
            delays.add(delay);
            if(delays.size() >= 100) {
                computeAverage();
                delays.clear();
            }
        }
        lastTime = System.currentTimeMillis();
    }

    private void computeAverage(){
        double count = 0.0;
        for (long time : delays) {
            // Example: gaps of 40 and 60 ms each add 10, while a steady 50 ms adds 0.
            count += Math.abs(time - 50L);
        }
        getData().timerDeviation = count / delays.size();
    }

    // Decodes an encoded string by XOR-ing its characters from the end with two alternating keys
    public static String decryptString(String input) {
        int length = input.length();
        char[] output = new char[length];
        int index = length - 1;
        while (index >= 0) {
            output[index] = (char) (input.charAt(index) ^ 24);
            index--;
            if (index < 0)
                break;
            output[index] = (char) (input.charAt(index) ^ 8);
            index--;
        }
        return new String(output);
    }
}
