/*
 * Times accepted client packets other than FLYING and reports how far their gaps stray from 50 ms
 * on the shared context. handlePacket feeds recordInterval, which ignores gaps over one second.
 * Every 100 gaps, updateAverage stores the mean absolute deviation in packetDelayDeviation and the
 * list starts over. handlePacket always returns false.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class PacketTimingCheck extends CheckBase {
    private List<Long> intervals;
    /**
     * Starts at 0, so the first gap is the whole epoch time; that is over one second, so it only
     * seeds the timestamp.
     */
    private long lastPacketTime;
    
    public PacketTimingCheck(final CheckContext context) {
        super(context);
        this.intervals = new ArrayList<Long>(120);
        this.setKind(Guard.packetKind);
    }
    
    // Average distance of the recorded intervals from the 50 ms tick length
    private void updateAverage() {
        double sum = 0.0;
        for (final long interval : this.intervals) {
            sum += Math.abs(interval - 50L);
        }
        final double avg = sum / this.intervals.size();
        this.getContext().packetDelayDeviation = avg;
    }
    
    @Override
    public boolean handlePacket(final PacketType packetType, final PacketContainer packet) {
        if (PacketFilter.accepts(packetType) && packetType != PacketType.Play.Client.FLYING) {
            this.recordInterval();
        }
        return false;
    }
    
    private void recordInterval() {
        final long interval = System.currentTimeMillis() - this.lastPacketTime;
        if (interval > 1000L) {
            this.lastPacketTime = System.currentTimeMillis();
            return;
        }
        this.intervals.add(interval);
        // For example, 100 gaps alternating 45 ms and 55 ms each differ from 50 by 5, giving a
        // deviation of 5.0.
        if (this.intervals.size() >= 100) {
            this.updateAverage();
            this.intervals.clear();
        }
        this.lastPacketTime = System.currentTimeMillis();
    }
}
