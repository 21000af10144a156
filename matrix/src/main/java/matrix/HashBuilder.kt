/*
 * Helpers for building hash codes and checking equality when values may be null. A hash is built
 * by starting from SEED and folding each field in through append. equalArrays applies equalObjects
 * to each pair of elements.
 */
package matrix

class HashBuilder private constructor() {
    companion object {
        const val SEED: Int = 17
        const val MULTIPLIER: Int = 37

        /**
         * Multiplies the running hash by 37 and then adds the new code, with silent Int overflow;
         * for example, append(17, 5) gives 17*37+5 = 634.
         */
        fun append(seed: Int, hashCode: Int): Int = (seed * MULTIPLIER) + hashCode

        fun append(seed: Int, value: Boolean): Int = append(seed, (if (value) 1 else 0))

        /**
         * A null value adds 0.
         */
        fun append(seed: Int, obj: Any?): Int = append(seed, obj?.let { it.hashCode() } ?: 0)

        /**
         * A null first value equals only a null second value; otherwise the first value's equals
         * decides.
         */
        fun equalObjects(first: Any?, second: Any?): Boolean =
            first?.let { a -> a == second } ?: (second == null)

        fun equalArrays(first: Array<Any?>?, second: Array<Any?>?): Boolean {
            if (first == null) {
                return (second == null)
            } else if ((second == null) || (first.size != second.size)) {
                return false
            }

            first.indices.forEach { n ->
                if (!equalObjects(first[n], second[n])) {
                    return false
                }
            }

            return true
        }
    }
}
