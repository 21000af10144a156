/*
 * Stores one untyped value that callers write with setValue and read back with getValue. When
 * ControlFlags.get() returns non-null, equals and hashCode compare holders by that value, and
 * canEqual lets subclasses refuse the comparison.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

open class ValueHolder {
    private var value: Any? = null

    fun <R> setValue(value: R) {
        this.value = value
    }

    /**
     * Class.cast throws ClassCastException if the stored value is not an instance of type; a null
     * value comes back as null.
     */
    fun <R> getValue(type: Class<R>): R {
        return type.cast(this.value)
    }

    override fun equals(other: Any?): Boolean {
        val flags = ControlFlags.get()
        if (flags != null) {
            if (other === this) {
                return true
            } else if (other !is ValueHolder) {
                return false
            }
        }
        val that = other as ValueHolder?
        val `this$value`: Any?
        if (flags != null) {
            if (!that!!.canEqual(this as Any)) {
                return false
            }
            `this$value` = this.value
        } else {
            `this$value` = that
        }
        val `other$value` = that!!.value
        if (flags != null && `this$value` == null) {
            return `other$value` == null
        }

        return `this$value`!!.equals(`other$value`)
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is ValueHolder
    }

    override fun hashCode(): Int {
        val PRIME = 59
        val flags = ControlFlags.get()
        var result = 1
        val `$value` = this.value
        // With flags set and a null value this gives 1*59+43 = 102; otherwise it is 59 plus the
        // value's own hash.
        result = result * 59 + (if (flags != null && `$value` == null) 43 else `$value`!!.hashCode())
        if (Intrinsics.b() == null) {
            ControlFlags.set(IntArray(3))
        }
        return result
    }
}
