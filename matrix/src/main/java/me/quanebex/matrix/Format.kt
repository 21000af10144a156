package me.quanebex.matrix

import java.util.Locale

/**
 * Numbers as the checks' messages show them.
 */
object Format {
    /** To three decimals, as VectorFormat shows coordinates. */
    fun format(value: Double): String = String.format(Locale.ROOT, "%.3f", value)
}
