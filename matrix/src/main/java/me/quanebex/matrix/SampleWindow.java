/*
 * Keeps a time-stamped list of (x, y, z) samples and answers queries over those stamped within the
 * last 1500 ms. addSample appends a sample, prunes old entries through removeExpired at most once
 * per 1500 ms, and records lastUpdate. maxRecentAbsY and sumRecentHorizontalDistance return 0 once
 * lastUpdate is over 1500 ms old. Lookups by y accept samples within 0.001 of the given value.
 */
package me.quanebex.matrix;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

public class SampleWindow {
    /**
     * Returned by findMatching when the list is empty, instead of allocating a new set.
     */
    private static final Set<Data> EMPTY_SET = new HashSet<>();
    private List<Data> samples = new CopyOnWriteArrayList<>();
    private long lastUpdate;
    private long lastCleanupTime = 0;

    public SampleWindow() {
    }

    public Data findSample(double y) {
        // Returns the first match in insertion order, and only among samples younger than 1500 ms.
        for (Data c : samples) {
            final boolean recent = System.currentTimeMillis() - c.timestamp < 1500;
            if (recent && Math.abs(y - c.y) <= 0.001) {
                return c;
            }
        }
        return null;
    }

    public void removeExpired() {
        List<Data> expired = samples.stream()
                .filter(Objects::nonNull)
                .filter(data -> (System.currentTimeMillis() - data.timestamp > 1500))
                .collect(Collectors.toList());
        // removeAll drops every element equal to an expired one, and equality compares all four
        // fields.
        samples.removeAll(expired);
    }

    public void addSample(double x, double y, double z) {
        samples.add(new Data(x, y, z, TimeUtil.now()));

        // Expired samples are purged at most once per 1500 ms
        if (System.currentTimeMillis() - lastCleanupTime > 1500) {
            removeExpired();
            lastCleanupTime = System.currentTimeMillis();
        }

        lastUpdate = System.currentTimeMillis();
    }

    public double maxRecentAbsY() {
        // For example, if the last add was 2000 ms ago, this returns 0 even though samples remain.
        if (System.currentTimeMillis() - lastUpdate > 1500) {
            return 0;
        }

        // With recent y values of -0.4 and 0.3, the result is 0.4.
        return samples.stream()
                .filter(Objects::nonNull)
                .filter(data -> (System.currentTimeMillis() - data.timestamp <= 1500))
                .mapToDouble(Data::getY)
                .map(Math::abs)
                .max()
                .orElse(0);
    }

    public Set<Data> findMatching(double y) {
        if (samples.size() == 0) return EMPTY_SET;

        Set<Data> result = new HashSet<>();
        for (Data c : samples) {
            // Samples equal in all four fields collapse into one set entry.
            if ((TimeUtil.now() - c.timestamp < 1500) && Math.abs(y - c.y) <= 0.001) {
                result.add(c);
            }
        }

        return result;
    }

    public long getLastCleanupTime() {
        return lastCleanupTime;
    }

    public double sumRecentHorizontalDistance() {
        if (System.currentTimeMillis() - lastUpdate > 1500) return 0;

        return samples.stream()
                .filter(Objects::nonNull)
                .filter(data -> (TimeUtil.now() - data.timestamp <= 1500))
                .mapToDouble(Data::getHorizontalDistance)
                .sum();
    }

    public List<Data> getSamples() {
        return samples;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @AllArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Data {
        private double x;
        private double y;
        private double z;
        private long timestamp;

        public double getHorizontalDistance() {
            // For example, x=3 and z=4 give 5.
            return Math.sqrt(x * x + z * z);
        }
    }
}
