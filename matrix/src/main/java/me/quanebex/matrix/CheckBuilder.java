/*
 * Fluent helper that flags an AbstractCheck with entries only while the last setCondition result
 * is true and no applyOnce supplier has yet returned false.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class CheckBuilder {
    private AbstractCheck check;
    private boolean condition = false;
    private boolean applied = false;

    private CheckBuilder(AbstractCheck check) {
        this.check = check;
    }

    public CheckBuilder setCondition(Supplier<Boolean> booleanSupplier) {
        // The supplier runs once, right away, and its result stays in force for later entries
        // until setCondition is called again.
        condition = booleanSupplier.get();
        return this;
    }

    public CheckBuilder addEntry(String name, String description, int max) {
        if (!condition) return this;
        if (applied) return this;

        check.flag(name, description, max);
        return this;
    }

    public CheckBuilder applyOnce(Supplier<Boolean> booleanSupplier) {
        if (applied) return this;
        // Latches the first time the supplier returns false; from then on, addEntry and applyOnce
        // do nothing.
        applied = !booleanSupplier.get();
        return this;
    }

    public static CheckBuilder create(AbstractCheck check) {
        return new CheckBuilder(check);
    }
}
