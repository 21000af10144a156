/*
 * Keeps a time-stamped list of three-value samples and answers queries about those no more than
 * about 1500 ms old. addSample appends, prunes old entries at most once per 1500 ms, then records
 * the add time. getMaxRecentZ and sumRecentMagnitudes check that time first and return 0 when
 * nothing was added for over 1500 ms. The CopyOnWriteArrayList lets streams and loops iterate a
 * snapshot while adds and removals happen.
 */
package me.quanebex.matrix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;

public class SampleBuffer {
    /**
     * Shared set returned by findSamplesAt when the list is empty.
     */
    private static final Set<Data> emptySet = new HashSet<>();
    private List<Data> samples = new CopyOnWriteArrayList<>();
    private long lastAddTime;
    /**
     * Starting at 0 makes the first addSample prune.
     */
    private long lastPruneTime = 0;

    public long getLastAddTime() {
        return this.lastAddTime;
    }
    // Drops samples older than 1500 ms.
    public void pruneStale() {
        // The stale list comes from a snapshot; a sample exactly 1500 ms old stays, since the test
        // is strictly greater.
        this.samples.removeAll(this.samples.stream()
                .filter(java.util.Objects::nonNull)
                .filter(s -> System.currentTimeMillis() - Data.timeOf(s) > 1500).collect(Collectors.toList()));
    }

    public List<Data> getSamples() {
        return this.samples;
    }

    /**
     * E.g. recent z values -3 and 2 give 3; no recent samples give 0.
     */
    public double getMaxRecentZ() {
        if ((System.currentTimeMillis() - this.lastAddTime > 1500)) return 0;
        return this.samples.stream()
                .filter(java.util.Objects::nonNull)
                .filter(s -> System.currentTimeMillis() - Data.timeOf(s) <= 1500)
                .mapToDouble(Data::getZ)
                .map(Math::abs)
                .max()
                .orElse(0);
    }

    /**
     * The z match is inclusive within 0.001: target 1.0 matches 1.0005 but not 1.002. Data
     * equality covers every field, so identical samples collapse to one entry.
     */
    public Set<Data> findSamplesAt(double targetZ) {
        if (this.samples.size() == 0) return emptySet;

        Set<Data> result = new HashSet<>();

        for (Data sample : this.samples) {
            if (Clock.now() - Data.timeOf(sample) < 1500) {
                if (Math.abs(targetZ - Data.zOf(sample)) <= 0.001) {
                    result.add(sample);
                }
            }
        }

        return result;
    }

    public long getLastPruneTime() {
        return this.lastPruneTime;
    }

    public void addSample(double x, double y, double z) {
        this.samples.add(new Data(x, y, z, Clock.now()));
        // Between prunes the list may hold stale samples, so every query filters by age itself.
        if (System.currentTimeMillis() - this.lastPruneTime > 1500) {
            this.pruneStale();
            this.lastPruneTime = System.currentTimeMillis();
        }
        this.lastAddTime = System.currentTimeMillis();
    }

    /**
     * E.g. one recent sample with x 3 and y 4 adds 5.
     */
    public double sumRecentMagnitudes() {
        if ((System.currentTimeMillis() - this.lastAddTime) > 1500) return 0;
        return this.samples.stream()
                .filter(java.util.Objects::nonNull)
                .filter(s -> (Clock.now() - Data.timeOf(s)) <= 1500)
                .mapToDouble(Data::magnitude)
                .sum();
    }

    /**
     * Returns the first match in insertion order, using the same age and z tests as findSamplesAt,
     * or null.
     */
    public Data findSample(double targetZ) {
        for (Data sample : this.samples) if (System.currentTimeMillis() - Data.timeOf(sample) < 1500 && Math.abs(targetZ - Data.zOf(sample)) <= 0.001) return sample;
        return null;
    }

    @Getter
    @EqualsAndHashCode
    public static class Data {
        private double x, z, y;
        private long time;

        /**
         * The second parameter sets z and the third sets y.
         */
        public Data(double x, double z, double y, long time) {
            this.x = x;
            this.z = z;
            this.y = y;
            this.time = time;
        }

        /**
         * z is not part of the result.
         */
        public double magnitude() {
            return Math.sqrt(x * x + y * y);
        }

        public static long timeOf(Data d) {
            return d.time;
        }

        public static double zOf(Data d) {
            return d.z;
        }
    }
}
