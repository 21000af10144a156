/*
 * Forwards log calls to a GuardElement only while a condition holds and no earlier check has
 * latched the recorder off. Each instance method returns this so calls can be chained, and a
 * static helper reverses strings through an alternating XOR.
 */
package me.quanebex.matrix;

import java.util.function.Supplier;

public class ConditionalRecorder {
    private GuardElement sink;
    /**
     * Defaults to false, so nothing is logged until setCondition yields true.
     */
    private boolean condition = false;
    /**
     * Set only by runOnce and never cleared, so once true every later logMessage is a no-op.
     */
    private boolean done = false;

    private ConditionalRecorder(GuardElement sink) {
        this.sink = sink;
    }

    public static ConditionalRecorder of(GuardElement sink) {
        return new ConditionalRecorder(sink);
    }

    public ConditionalRecorder setCondition(Supplier<Boolean> condition) {
        // The supplier is read once here, so later changes are not seen by logMessage.
        this.condition = condition.get();
        return this;
    }

    public ConditionalRecorder runOnce(Supplier<Boolean> condition) {
        if (this.done) return this;

        // A false result latches done, and after that the supplier is never called again.
        if (!condition.get()) {
            this.done = true;
        }
        return this;
    }

    public ConditionalRecorder logMessage(String content, String color, int level) {
        if (!this.condition) return this;
        if (this.done) return this;

        this.sink.log(content, color, level);
        return this;
    }

    public static String decode(String val) {
        char[] result = new char[val.length()];
        // XOR from the last character backwards, alternating between two keys
        for (int index = val.length() - 1, step = 0; index >= 0; index--, step++) {
            // The last character has step 0 and takes key 11; for length 3, index 2 uses 11, index
            // 1 uses 56 and index 0 uses 11.
            result[index] = (char) (val.charAt(index) ^ (step % 2 == 0 ? 11 : 56));
        }
        return new String(result);
    }
}
