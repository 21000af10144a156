/*
 * Mutable two-value holder; Lombok generates getters plus equals and hashCode over both fields.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class Pair<A, B> {
	public A first;

	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
