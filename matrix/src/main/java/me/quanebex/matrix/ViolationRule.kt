/*
 * Holds a rule's id, time, action and condition records. tick resets each record's flag time, and
 * findCondition picks one record for a component.
 */
package me.quanebex.matrix

import java.util.Optional
import java.util.function.Consumer

class ViolationRule(val id: String, val time: Int, val conditions: List<ViolationRecord?>?, val action: Int) {

    fun tick() {
        conditions!!.forEach(Consumer<ViolationRecord?> { obj: ViolationRecord? -> obj!!.resetFlagTime() })
    }

    fun findCondition(component: String?): Optional<ViolationRecord> {
        var result: ViolationRecord? = null

        // 查找最旧的检测记录
        val conditionsIterator = conditions!!.iterator()

        while (conditionsIterator.hasNext()) {
            val record = conditionsIterator.next()

            // 如果这个Check和上面的不一样,那么就略过
            if (!record!!.component.equals(component, ignoreCase = true)) continue

            // 保留lastFlagTime最小的记录
            if (result == null || record.lastFlagTime < result.lastFlagTime) {
                result = record
            }
        }

        return Optional.ofNullable(result)
    }
}
