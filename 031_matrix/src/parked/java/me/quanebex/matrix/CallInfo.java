/*
 * Holds one log record as plain mutable fields with no checks or copying, read through the
 * LogEntry getters and written by the setters or directly. Several accessors use a field with a
 * different name, so keep each getter and setter pair in step when editing. getLevel and
 * setContext use context, getThreadName and setKey use key, and getLoggerName and setLabel use
 * label.
 */
package me.quanebex.matrix;

public class CallInfo implements LogEntry {
    public LogTarget target;
    public Origin source;
    public Throwable cause;
    public String summary;
    public String label;
    public Object[] args;
    public Formula context;
    public long timestamp;
    public String key;

    public Formula getLevel() {
        return this.context;
    }

    public void setCause(final Throwable thrown) {
        this.cause = thrown;
    }

    public Object[] getParameters() {
        return this.args;
    }

    public String getMessage() {
        return this.summary;
    }

    public Throwable getThrown() {
        return this.cause;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTarget(final LogTarget target) {
        this.target = target;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public String getThreadName() {
        return this.key;
    }

    /**
     * Returns the LogTarget held in target, while the Origin in the field called source comes back
     * from getOrigin.
     */
    public LogTarget getSource() {
        return this.target;
    }

    public Origin getOrigin() {
        return this.source;
    }

    public void setLabel(final String name) {
        this.label = name;
    }

    public String getLoggerName() {
        return this.label;
    }

    public void setContext(final Formula level) {
        this.context = level;
    }

    public void setKey(final String threadName) {
        this.key = threadName;
    }

    // XORs the characters from the last one backwards, alternating between two keys.
    public static String decodeString(final String encoded) {
        final char[] chars = encoded.toCharArray();
        final int evenKey = (3 ^ 5) << 3 ^ (2 ^ 5);
        final int oddKey = (3 ^ 5) << 3 ^ 3;
        // Walking from the end means the last character takes evenKey whatever the length: for
        // three characters, indices 2 and 0 get evenKey and index 1 gets oddKey, and empty input
        // skips the loop.
        int i = chars.length - 1;
        while (i >= 0) {
            try {
                chars[i] ^= (char) evenKey;
                --i;
                // Odd-length input ends here, after index 0 has taken evenKey.
                if (i < 0) {
                    break;
                }
                chars[i] ^= (char) oddKey;
                --i;
            }
            catch (RuntimeException ex) {
                throw passThrough(ex);
            }
        }
        return new String(chars);
    }

    /**
     * Hands the exception back unchanged so the caller can rethrow it with throw.
     */
    private static RuntimeException passThrough(final RuntimeException ex) {
        return ex;
    }

    public void setSource(final Origin source) {
        this.source = source;
    }

    /**
     * Keeps the array reference itself, so later writes to that array show up in getParameters.
     */
    public void setArgs(final Object[] objects) {
        this.args = objects;
    }

    public void setSummary(final String message) {
        this.summary = message;
    }
}
