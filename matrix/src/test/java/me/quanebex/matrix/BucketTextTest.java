package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The text chart that spreads values over buckets from a minimum to a maximum. */
class BucketTextTest {
    @Test
    void aValueAboveTheMaximumIsMarkedInTheTopBucket() {
        assertEquals(Arrays.asList("|", ".", "."), BucketText.distributeIntoBuckets(new double[]{5}, 3, 0, 1, "|", "."));
    }
}
