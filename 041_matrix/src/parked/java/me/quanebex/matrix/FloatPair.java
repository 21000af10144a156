/*
 * Immutable pair of floats with Lombok-generated getters, equality, hashing and constructor.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class FloatPair {
    private float first;
    private float second;
}
