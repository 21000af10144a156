/*
 * Times the gaps between movement packets and blends their mean distance from 50 ms into the
 * player's intervalDeviation. check filters by packet type and calls recordInterval, which keeps
 * gaps up to one second. Every 20 kept gaps trigger updateDeviation, and then the list is cleared.
 * windowStart and lastCheckTime are the shared timestamps, and check always returns false.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 计算特定数据包的发送间隔
 * 并据此更新玩家数据中间隔相对50毫秒的平均偏差
 */
public class PacketIntervalCheck extends CheckKeys {
    private final List<Long> intervals = new ArrayList<>(40);
    private long lastCheckTime;
    private long windowStart;

    /**
     * 记录发包间隔
     */
    private void recordInterval() {
        long timeElapsed = System.currentTimeMillis() - windowStart;

        // A gap over one second is dropped and only restarts timing.
        if (timeElapsed > 1000L) {
            windowStart = System.currentTimeMillis();
            return;
        }

        intervals.add(timeElapsed);

        if (intervals.size() >= 20) {
            updateDeviation();
            intervals.clear();
        }

        windowStart = System.currentTimeMillis();
    }

    @Override
    public boolean check(PacketType packetType, PacketContainer packet) {
        if (!PacketTypes.isMovement(packetType)) {
            return false;
        }
        recordInterval();
        return false;
    }

    public PacketIntervalCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(Checks.PACKET_INTERVAL);
    }

    private void updateDeviation() {
        long timeSinceLastCheck = Clock.currentMillis() - lastCheckTime;
        lastCheckTime = Clock.currentMillis();

        // A batch that arrives more than two seconds after the previous one is discarded, but
        // lastCheckTime has already been reset.
        if (timeSinceLastCheck > 2000L) {
            return;
        }

        double deviation = 0.0D;
        Iterator<Long> iterator = intervals.iterator();
        while (iterator.hasNext()) {
            deviation += Math.abs(iterator.next() - 50L);
        }

        double updateInterval = deviation / intervals.size();
        // The stored value moves a third of the way toward the batch mean, so a stored 30 and a
        // mean of 12 give 30 + (12 - 30) / 3 = 24.
        getPlayerData().intervalDeviation += (updateInterval - getPlayerData().intervalDeviation) / 3.0;
    }
}
