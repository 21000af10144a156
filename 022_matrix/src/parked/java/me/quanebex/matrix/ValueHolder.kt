/*
 * Holds one untyped value, read back through a runtime class cast, with subclass-aware equality on
 * that value.
 */
package me.quanebex.matrix

open class ValueHolder {
    private var value: Any? = null

    fun <R> setValue(value: R) {
        this.value = value
    }

    fun <R> getValue(type: Class<R>): R {
        // Class.cast throws ClassCastException on a mismatched type but returns null for null.
        return type.cast(value)
    }

    override fun equals(other: Any?): Boolean = when {
        other === this -> true
        other !is ValueHolder -> false
        // Lets a subclass that overrides canEqual refuse equality, so equals stays symmetric.
        !other.canEqual(this) -> false
        else -> value == other.value
    }

    protected open fun canEqual(other: Any?): Boolean = other is ValueHolder

    override fun hashCode(): Int = 59 + (value?.hashCode() ?: 43)
}
