@file:JvmName("IntrinsicsKt")
@file:JvmMultifileClass
package me.quanebex.matrix.thirdparty.kotlin.coroutines.intrinsics

private var flags: IntArray? = null

// Only replaces the buffer when one is already set
private val initBuffer = run {
    // Runs once when this file's properties initialize, after flags has been assigned.
    if (flags() != null) {
        setFlags(IntArray(1))
    }
}

/**
 * Passing null clears the stored buffer.
 */
fun setFlags(array: IntArray?) {
    flags = array
}

fun flags(): IntArray? {
    return flags
}
