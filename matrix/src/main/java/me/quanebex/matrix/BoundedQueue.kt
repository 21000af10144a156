package me.quanebex.matrix

import java.util.ArrayDeque

/**
 * The latest samples, at most [capacity] of them: pushing onto a full queue drops the oldest.
 */
class BoundedQueue<T>(private val capacity: Int) : Iterable<T> {
    private val elements = ArrayDeque<T>(capacity)

    fun push(element: T) {
        if (elements.size >= capacity) {
            elements.pollFirst()
        }
        elements.addLast(element)
    }

    fun isFull(): Boolean = elements.size >= capacity

    fun reset() = elements.clear()

    override fun iterator(): Iterator<T> = elements.iterator()
}
