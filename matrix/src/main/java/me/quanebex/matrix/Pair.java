/*
 * Mutable two-value holder whose public fields can be read directly or through getters, with
 * getKey and getValue returning the same values as getFirst and getSecond.
 */
package me.quanebex.matrix;

import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * Both fields feed hashCode, so changing one after storing a Pair in a hash set changes its hash.
 */
@EqualsAndHashCode
public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second){
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public boolean canEqual(Object other) {
        return other instanceof Pair;
    }

    public A getKey() {
        return this.first;
    }

    public B getValue() {
        return this.second;
    }

    /**
     * Takes a raw Pair and returns Object, so callers must cast; a null pair throws
     * NullPointerException.
     */
    public static Object readKey(Pair pair) {
        return pair.first;
    }

    public static Object readValue(Pair pair) {
        return pair.second;
    }

    public Map.Entry<A, B> toEntry() {
        return new PairEntry(this);
    }
}
