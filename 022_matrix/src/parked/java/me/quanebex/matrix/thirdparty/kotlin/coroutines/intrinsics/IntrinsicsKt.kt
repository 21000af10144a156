@file:JvmName("IntrinsicsKt")

package me.quanebex.matrix.thirdparty.kotlin.coroutines.intrinsics

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

/**
 * Starts null, so flags() returns null until setFlags(array) is called.
 */
private var flags: Array<Intrinsics?>? = null

// Runs once when the file class is loaded: allocates the array only if one is already set.
@Suppress("unused")
private val initCheck = run {
    if (flags() != null) {
        setFlags(arrayOfNulls(5))
    }
}

fun setFlags(array: Array<Intrinsics?>?) {
    // Stores the reference as given; passing null clears it.
    flags = array
}

fun flags(): Array<Intrinsics?>? {
    return flags
}
