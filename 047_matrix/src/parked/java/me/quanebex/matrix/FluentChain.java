/*
 * Wraps a BlockCheckResult so a check can be written as one chain. setEnabled gates every execute
 * call. runOnce conditions are evaluated in call order, and once one fails, later conditions and
 * executes are skipped.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class FluentChain {
    private boolean enabled = false;
    private BlockCheckResult delegate;
    private boolean done = false;

    private FluentChain(BlockCheckResult result) {
        this.delegate = result;
    }

    public FluentChain setEnabled(Supplier<Boolean> supplier) {
        // The supplier is read once, at call time. Until this runs, enabled stays false and
        // execute forwards nothing.
        enabled = supplier.get();
        return this;
    }

    public FluentChain execute(String name, String reason, int suas) {
        if (!enabled) {
            return this;
        }

        // Executes placed before a failing runOnce have already reached the delegate; only later
        // ones are skipped.
        if (!done) {
            delegate.execute(name, reason, suas);
        }

        return this;
    }

    // Once a condition fails, later conditions and executions are skipped
    public FluentChain runOnce(Supplier<Boolean> condition) {
        if (!done) {
            boolean passed = condition.get();

            if (!passed) {
                done = true;
            }
        }
        return this;
    }

    public static FluentChain of(BlockCheckResult result) {
        return new FluentChain(result);
    }
}
