/*
 * Tracks piston block positions and answers whether a location lies in a small box around one that
 * moved recently. Positions share one set keyed only by coordinates. Calling addBlock on a
 * position already in the set keeps the existing entry and its old timestamp. setTimestamp is the
 * way to refresh that timestamp. removeExpired drops entries later than isNearPiston stops
 * matching them, so old entries linger for a while without counting.
 */
package me.quanebex.matrix;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class TrackerState {
    /**
     * Equality and hashing use only the coordinates, so the timestamp can change while the
     * position sits in a HashSet.
     */
    static class PistonPosition {
        private final int blockX;
        private final int blockY;
        private final int blockZ;
        private long timestamp;

        /**
         * Compares against the block's integer corner: |dy| must be at most 3 and |dx| and |dz| at
         * most 2. A piston at (10, 64, 10) and a location (12.0, 67.0, 8.5) give 2, 3 and 1.5, so
         * it is near.
         */
        public boolean isNear(Location location) {
            if (Math.abs(location.getY() - blockY) <= 3.0)
                if (Math.abs(location.getZ() - blockZ) <= 2.0)
                    if (Math.abs(location.getX() - blockX) <= 2.0)
                        return true;

            return false;
        }

        public PistonPosition(int blockX, int blockY, int blockZ) {
            this.blockX = blockX;
            this.blockY = blockY;
            this.blockZ = blockZ;
            this.timestamp = TimeUtil.now();
        }

        public int getX() {
            return this.blockX;
        }

        public int getY() {
            return this.blockY;
        }

        public int getZ() {
            return this.blockZ;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PistonPosition)) return false;
            PistonPosition other = (PistonPosition) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getX() != other.getX()) return false;
            if (this.getY() != other.getY()) return false;
            if (this.getZ() != other.getZ()) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof PistonPosition;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getX();
            result = result * PRIME + this.getY();
            result = result * PRIME + this.getZ();
            return result;
        }

        /**
         * Safe while the position is in a set, since the timestamp is not part of hashCode.
         */
        public void setTimestamp(long movingTime) {
            this.timestamp = movingTime;
        }
    }

    private final Set<PistonPosition> pistons = new HashSet<>();

    public void addBlock(Block block) {
        pistons.add(new PistonPosition(block.getX(), block.getY(), block.getZ()));
    }

    /**
     * The current time is read again for each piston, and a position matches only within 2000 time
     * units of its timestamp.
     */
    public boolean isNearPiston(Location location) {
        for (PistonPosition piston : pistons) {
            // a nearby piston only counts while it moved recently
            if (piston.isNear(location) && TimeUtil.now() - piston.timestamp <= 2000) {
                return true;
            }
        }

        return false;
    }

    /**
     * The 2500 cutoff is longer than the 2000 match window, so an entry aged between the two stays
     * in the set but never matches.
     */
    public void removeExpired() {
        if (pistons.size() == 0) return; // skip if there are no pistons

        long currentTimestamp = TimeUtil.now();
        pistons.removeIf(piston -> currentTimestamp - piston.timestamp >= 2500);
    }

    /**
     * The live set itself is returned, so changes made by a caller change what is tracked.
     */
    public Set<PistonPosition> getPistons() {
        return this.pistons;
    }
}
