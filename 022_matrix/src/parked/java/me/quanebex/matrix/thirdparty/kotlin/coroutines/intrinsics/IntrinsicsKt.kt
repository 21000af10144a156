@file:JvmName("IntrinsicsKt")

package me.quanebex.matrix.thirdparty.kotlin.coroutines.intrinsics

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

/**
 * Starts null, so b() returns null until b(array) is called.
 */
private var b: Array<Intrinsics?>? = null

// Runs once when the file class is loaded: allocates the array only if one is already set.
@Suppress("unused")
private val initCheck = run {
    if (b() != null) {
        b(arrayOfNulls(5))
    }
}

fun b(array: Array<Intrinsics?>?) {
    // Stores the reference as given; passing null clears it.
    b = array
}

fun b(): Array<Intrinsics?>? {
    return b
}
