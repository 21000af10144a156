/*
 * Fluent gate around flagging. withCondition captures a condition, onceIf can latch to suppress
 * flagging, and report flags only when the condition holds and no latch is set, so both must be
 * called before report.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class ConditionalCheck {

    private boolean condition = false;
    private boolean latched = false;
    private AbstractCheck check;

    public static ConditionalCheck of(AbstractCheck check) {
        return new ConditionalCheck(check);
    }

    public ConditionalCheck report(String subType, String desc, int vl) {
        if (condition && !latched) {
            check.flag(subType, desc, vl);
        }
        return this;
    }

    private ConditionalCheck(AbstractCheck check) {
        this.check = check;
    }

    /**
     * Latches permanently the first time the supplier returns false. Once latched, later suppliers
     * are not evaluated.
     */
    public ConditionalCheck onceIf(Supplier<Boolean> hasBeenTriggered) {
        if (!latched && !hasBeenTriggered.get()) {
            latched = true;
        }
        return this;
    }

    public ConditionalCheck withCondition(Supplier<Boolean> condition) {
        this.condition = condition.get();
        return this;
    }
}
