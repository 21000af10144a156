/*
 * Generic pair with public, mutable fields; Lombok-generated equals and hashCode compare both
 * elements.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class DoublePair<A, B> {

    public A first;
    public B second;
}
