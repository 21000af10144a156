// Stand-in for ProtocolLib (com.comphenix.protocol.wrappers.Pair): two values, as the equipment packet pairs a slot
// and its item.
package com.comphenix.protocol.wrappers;

public class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return first + "=" + second;
    }
}
