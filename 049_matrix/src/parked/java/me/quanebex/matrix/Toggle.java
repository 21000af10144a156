package me.quanebex.matrix;

import java.util.function.Supplier;

/**
 * Gate in front of a Feature's flag calls. send forwards reason, priv and risk to handler.flag
 * only while the toggle is enabled and has not yet been applied.
 */
public class Toggle {
    private Feature handler;
    private boolean enabled = false;
    private boolean applied = false;

    public static Toggle of(Feature handler) {
        return new Toggle(handler);
    }

    public Toggle send(String reason, String priv, int risk) {
        if (!enabled) return this; // enable check
        if (applied) return this; // nothing is sent once applied
        handler.flag(reason, priv, risk);
        return this;
    }

    /**
     * Marks the toggle applied unless shouldSkip returns true. Once it is applied, shouldSkip is
     * no longer called and every later send is ignored.
     */
    public Toggle applyOnce(Supplier<Boolean> shouldSkip) {
        boolean skip = applied;
        if (skip) return this;
        // A null from the supplier throws when it is unboxed.
        skip = shouldSkip.get();
        if (skip) return this;
        applied = true;
        return this;
    }

    /**
     * The supplier is read once, here, and not again on each send.
     */
    public Toggle setEnabledIf(Supplier<Boolean> enabled) {
        this.enabled = enabled.get();
        return this;
    }

    public Toggle(Feature handler) {
        super();
        this.handler = handler;
    }
}
