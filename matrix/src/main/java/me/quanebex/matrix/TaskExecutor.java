/*
 * Runs submitted Runnables on a fixed pool of ten threads, created once per instance;
 * decryptString applies the same alternating-key XOR as CountedMemoizer's, but with its own key
 * pair.
 */
package me.quanebex.matrix;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class TaskExecutor {
    private final ThreadPoolExecutor executor;

    public TaskExecutor() {
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    }

    public static String decryptString(String s) {
        boolean keysLoaded = Intrinsics.b() != null;
        char[] chars = s.toCharArray();
        int primaryKey = (2 ^ 5) << 3 ^ 1;
        int secondaryKey = 2 << 3 ^ 3;
        int index = chars.length - 1;
        while (index >= 0) {
            // Without loaded keys, every second character counted from the end uses the secondary key
            boolean useSecondary = !keysLoaded && ((chars.length - 1 - index) & 1) == 1;
            // XOR is its own inverse, so applying decryptString twice under the same
            // Intrinsics.b() state restores the input.
            chars[index] ^= useSecondary ? secondaryKey : primaryKey;
            index--;
        }
        return new String(chars);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
