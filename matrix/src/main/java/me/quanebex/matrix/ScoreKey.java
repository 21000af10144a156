/*
 * A score with its timestamp; Lombok adds getters, equality, hashing and a constructor.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ScoreKey {
    private double score;
    private long timestamp;
}
