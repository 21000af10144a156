@file:JvmName("IntrinsicsKt")
@file:JvmMultifileClass
package me.quanebex.matrix.thirdparty.kotlin.coroutines.intrinsics

private var b: IntArray? = null

// Only replaces the buffer when one is already set
private val initBuffer = run {
    // Runs once when this file's properties initialize, after b has been assigned.
    if (b() != null) {
        b(IntArray(1))
    }
}

/**
 * Passing null clears the stored buffer.
 */
fun b(array: IntArray?) {
    b = array
}

fun b(): IntArray? {
    return b
}
