/*
 * Passes rules to a DecodeHelper through chained calls, forwarding addRule only while the chain is
 * enabled and no applyOnce condition has yet returned false.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class ConditionChain {
    private DecodeHelper rules;
    private boolean done = false;
    private boolean enabled = false;

    public static ConditionChain of(DecodeHelper rules) {
        return new ConditionChain(rules);
    }

    private ConditionChain(DecodeHelper rules) {
        this.rules = rules;
    }

    /**
     * Once done is set it stays set, and later suppliers are not even called, so their side
     * effects are skipped.
     */
    public ConditionChain applyOnce(Supplier<Boolean> applyCondition) {
        if(!done) {
            // the first failing condition stops the chain
            if (!applyCondition.get()) {
                done = true;
            }
        }
        return this;
    }

    public ConditionChain addRule(String variable, String logic, int index) {
        if(!enabled) return this;
        if(done) return this;
        rules.addRule(variable, logic, index);
        return this;
    }

    /**
     * Unlike done, this flag can be switched back on or off by each call.
     */
    public ConditionChain setEnabled(Supplier<Boolean> enabledCondition) {
        enabled = enabledCondition.get();
        return this;
    }
}
