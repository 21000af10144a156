/*
 * Remembers piston block coordinates with the time each was recorded. It reports whether a
 * location lies near any piston recorded within the last 2000 ms, and removeExpired drops records
 * 2500 ms or older. Equality ignores placedAt, so adding the same block again leaves the HashSet
 * unchanged and keeps the first timestamp.
 */
package me.quanebex.matrix;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.bukkit.Location;
import org.bukkit.block.Block;

public class PistonTracker {
    private final Set<PistonRecord> pistons = new HashSet<>();

    public void addPiston(Block block) {
        pistons.add(new PistonRecord(block.getX(), block.getY(), block.getZ()));
    }

    public boolean isPistonNear(Location location) {
        // Both the distance and the age must pass. A piston that is near but recorded 2100 ms ago
        // makes this return false.
        return pistons.stream().anyMatch(piston -> {
            boolean near = piston.isNear(location);
            if(near) {
                return TimeUtil.now() - piston.getPlacedAt() <= 2000;
            }
            return false;
        });
    }

    @Getter
    @EqualsAndHashCode
    static class PistonRecord {
        private final int blockX;
        private final int blockY;
        private final int blockZ;

        @Setter
        @EqualsAndHashCode.Exclude
        private long placedAt;

        public PistonRecord(int x, int y, int z) {
            this.blockX = x;
            this.blockY = y;
            this.blockZ = z;
            this.placedAt = TimeUtil.now();
        }

        /**
         * Compares a double-precision location to the block's integer corner, allowing 3
         * vertically and 2 horizontally. For a block at x=10, any x from 8.0 to 12.0 counts as
         * near.
         */
        public boolean isNear(Location location) {
            int maxRange = 3;
            if(Math.abs(location.getY() - blockY) > maxRange) {
                return false;
            }

            if(Math.abs(location.getZ() - blockZ) > maxRange - 1) {
                return false;
            }

            if(Math.abs(location.getX() - blockX) > maxRange - 1) {
                return false;
            }

            return true;
        }
    }

    public void removeExpired() {
        // Skips reading the clock when nothing is stored.
        if(pistons.size() == 0)return;
        long now = TimeUtil.now();
        // Records aged 2000 to 2499 ms stay stored but no longer count as near in isPistonNear.
        pistons.removeIf(piston -> now - piston.placedAt >= 2500);
    }

    public Set<PistonRecord> getPistons() {
        return pistons;
    }
}
