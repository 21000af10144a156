/*
 * Holds one untyped value that callers store with setValue and read back with getValue, which
 * casts it to the requested class. Equality and the hash code depend only on that value.
 */
package me.quanebex.matrix

// 用于传递值
// This is a simple way to transmit variables
open class ValueHolder {
    private var value: Any? = null

    fun <R> setValue(value: R) {
        this.value = value
    }

    /**
     * Class.cast throws ClassCastException if the stored value is not an instance of type.
     */
    fun <R> getValue(type: Class<R>): R = type.cast(this.value)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ValueHolder) return false
        if (!other.canEqual(this)) return false
        val thisValue = this.value
        val otherValue = other.value
        return if (thisValue == null) otherValue == null else thisValue == otherValue
    }

    protected open fun canEqual(other: Any?): Boolean = other is ValueHolder

    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + (value?.hashCode() ?: 43)
        return result
    }
}
