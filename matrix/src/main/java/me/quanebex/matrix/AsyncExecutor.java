/*
 * Runs submitted tasks on a fixed pool of ten threads. The class also carries a per-character XOR
 * string decoder.
 */
package me.quanebex.matrix;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import matrix.Flags;

public class AsyncExecutor {
    private final ThreadPoolExecutor pool;
    public AsyncExecutor() {
        this.pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    }
    /**
     * Once all ten threads are busy, further tasks wait in the pool's unbounded queue.
     */
    public void execute(final Runnable runnable) {
        pool.execute(runnable);
    }

    // Walks the string from its last character, XOR-ing each one with a key
    public static  String decode(String encoded) {
        int flag = Flags.getFlags();
        int length = encoded.length();
        char[] stringArray = new char[length];
        int secondKey = (3 ^ 5) << 3 ^ (2 ^ 5);
        int firstKey = (2 ^ 5) << 4 ^ (3 ^ 5) << 1;
        int i = length - 1;
        while (i >= 0) {
            stringArray[i] = (char)(encoded.charAt(i) ^ firstKey);
            i--;
            // Unlike the other decoder, a zero flag here gives every character firstKey. A nonzero
            // flag alternates firstKey and secondKey from the end.
            if (flag == 0) continue;
            if (i < 0) break;
            stringArray[i] = (char)(encoded.charAt(i) ^ secondKey);
            i--;
        }
        return  new String(stringArray);
    }
}
