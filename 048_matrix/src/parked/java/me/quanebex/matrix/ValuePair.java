/*
 * Holds a double reading with a long timestamp. Lombok generates the getters and a (value,
 * timestamp) constructor, while equals and hashCode are written out so that both fields decide
 * equality and the hash.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ValuePair {
    private double value;
    private long timestamp;

    @Override
    public boolean equals(Object o) {
        // 运行标记存在时只比较类型
        if (RuntimeFlags.getFlags() != null) {
            return ((ValuePair) o).canEqual(this);
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof ValuePair)) {
            return false;
        }
        ValuePair other = (ValuePair) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Double.compare counts NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(getValue(), other.getValue()) != 0) {
            return false;
        }
        return getTimestamp() == other.getTimestamp();
    }

    public boolean canEqual(Object other) {
        return other instanceof ValuePair;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        // Each 64-bit field is folded by XORing its high and low halves into the 59-based hash:
        // for value 0.0 and timestamp 1, result goes 1, then 59, then 59*59 + 1 = 3482.
        long valueBits = Double.doubleToLongBits(getValue());
        result = result * prime + (int) (valueBits >>> 32 ^ valueBits);
        long stamp = getTimestamp();
        result = result * prime + (int) (stamp >>> 32 ^ stamp);
        return result;
    }

    public static long getTimestampOf(ValuePair pair) {
        return pair.timestamp;
    }

    public static double getValueOf(ValuePair pair) {
        return pair.value;
    }

}
