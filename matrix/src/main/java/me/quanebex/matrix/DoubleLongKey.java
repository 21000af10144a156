/*
 * Lombok value key pairing a score with a timestamp, equal only when both match.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@AllArgsConstructor
@EqualsAndHashCode
@Getter
public class DoubleLongKey {
    private double score;
    private long timestamp;
}
