/*
 * Mutable state that checks share through the context; MoveCheck turns flagged into pendingCheck.
 * Every field is public and starts as zero, false or null until it is set.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class CheckData {
        public double fallDistance;
        public boolean inWater;

        public long lastMoveTime;
        public int blockCount;

        public long lastHitTime;

        public int fallTicks, packetCount, jumps;
        public double horizontalSpeed;
        public long lastFlagTime, lastPacketTime, lastAttackTime, lastSwingTime;
        public int violationLevel;
        public boolean pendingCheck = false;
        public boolean flagged = false;
        public boolean wasOnGround = false;
        public Location lastLocation;

}
