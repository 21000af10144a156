package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Immutable key whose equality and hash cover label, level, count and time.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class CacheKey {
    private final String label;
    private final int level;
    private final int count;
    private final long time;
}
