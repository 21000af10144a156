/*
 * Holds an identified action with a time value and conditions, which can all be applied or
 * searched by component name.
 */
package me.quanebex.matrix

import java.util.Optional

class ConditionalAction(
    val id: String,
    val time: Int,
    val conditions: List<Condition>,
    val action: Int
) {

    fun applyConditions() {
        this.conditions.forEach { it.apply() }
    }

    // Picks the matching condition with the lowest priority value.
    fun findCondition(component: String): Optional<Condition> {
        var selected: Condition? = null
        for (condition in this.conditions) {
            if (!condition.component().equals(component, ignoreCase = true)) continue
            // Components compare case-insensitively; strict less-than keeps the earliest of
            // equally prioritized matches, and no match gives an empty Optional.
            if (selected == null || condition.priority() < selected.priority()) selected = condition
        }
        return Optional.ofNullable(selected)
    }
}
