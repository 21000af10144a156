/*
 * Holds one shared ActivityTimer that records the wall-clock time of the latest updateTimestamp
 * call. initInstance creates it, clearInstance drops it, and getInstance returns it or null. The
 * class also carries a per-character XOR string decoder.
 */
package me.quanebex.matrix;

import matrix.Flags;

public final class ActivityTimer {
    private long lastTimestamp;

    private static ActivityTimer instance;

    public static void updateTimestamp() {
        int flag = Flags.getFlags();
        if (flag != 0 && instance == null) return;
        instance.lastTimestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return lastTimestamp;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static void initInstance() {
        int flag = Flags.getMask();
        // Creates the instance only when Flags.getMask() is zero and none exists yet, so repeated
        // calls keep the existing timestamp.
        if (flag != 0 || instance != null) return;
        instance = new ActivityTimer();
    }

    public ActivityTimer() {
    }

    public static ActivityTimer getInstance() {
        return instance;
    }

    // Walks the string from its last character, XOR-ing each one with a key
    public static  String decode(String encoded) {
        int flag = Flags.getMask();
        int length = encoded.length();
        char[] stringArray = new char[length];
        int secondKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 3);
        int firstKey = 1;
        int i = length - 1;
        // With a zero flag, the last character uses firstKey, the one before it secondKey, and so
        // on alternately. Otherwise every character uses firstKey.
        while (i >= 0) {
            stringArray[i] = (char)(encoded.charAt(i) ^ firstKey);
            i--;
            if (flag != 0) continue;
            if (i < 0) break;
            stringArray[i] = (char)(encoded.charAt(i) ^ secondKey);
            i--;
        }
        return  new String(stringArray);
    }
}
