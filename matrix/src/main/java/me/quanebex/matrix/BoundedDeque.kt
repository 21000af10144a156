package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.collections.ArrayDeque

// Keeps at most `capacity` elements; adding beyond that drops the oldest one.
class BoundedDeque<T>(private val capacity: Int) : Iterable<T> {
    private val elements: ArrayDeque<T> = ArrayDeque()

    fun size(): Int {
        return elements.size
    }

    fun add(element: T): Unit {
        elements.add(element)
        if (elements.size > capacity) elements.removeFirst()
    }

    fun last(): T {
        return elements.last()
    }

    // index 0 is the newest element; null when there are not that many
    fun getFromEnd(index: Int): T? {
        return if (elements.size > index) elements[elements.size - 1 - index] else null
    }

    val isFull: Boolean get() = elements.size == capacity
    val isEmpty: Boolean get() = elements.isEmpty()
    val isNotEmpty: Boolean get() = !elements.isEmpty()

    operator fun contains(element: T): Boolean {
        return (this as Iterable<T>).contains(element)
    }

    fun clear(): Unit {
        elements.clear()
    }

    override fun iterator(): Iterator<T> {
        return elements.iterator()
    }
}
