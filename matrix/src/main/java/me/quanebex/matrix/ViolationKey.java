/*
 * An immutable key that Lombok compares by label, count, kind and weight.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class ViolationKey {
    private final String label;
    private final int count;
    private final int kind;
    private final int weight;
    /**
     * The stamp is set at construction rather than passed in, and it is left out of equality, so
     * keys made at different times still match.
     */
    @EqualsAndHashCode.Exclude
    private final long stamp = Clock.now();

}
