/*
 * Lombok supplies getters, value equality, hashing and a two-float constructor; no setters exist.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class FloatPair {
    private float first, second;
}
