package me.quanebex.matrix;

/**
 * How much a player lags, from the lag points their data collects: the checks go easier on a player above 23
 * points and skip some tests above 45.
 */
public enum CheckCategory {
    STABLE,
    LAGGING,
    HEAVILY_LAGGING;

    public static CheckCategory fromLagPoints(int lagPoints) {
        if (lagPoints <= 23) {
            return STABLE;
        }
        return lagPoints <= 45 ? LAGGING : HEAVILY_LAGGING;
    }
}
