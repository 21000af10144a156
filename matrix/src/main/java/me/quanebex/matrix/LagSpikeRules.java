package me.quanebex.matrix;

/**
 * How many ticks a player's latency spans: the move check waits that long before it trusts a change the server
 * made (an effect that ended) to have reached the client.
 */
public class LagSpikeRules {
    /** The latency in ticks of 50 ms, rounded. */
    public static int resolveThreshold(long latencyMillis) {
        return Math.round(latencyMillis / 50.0F);
    }
}
