package me.quanebex.matrix;

/**
 * Mutable record of one invocation: arguments, timing, outcome and context. Fields are public, so
 * the setters neither validate nor are required.
 */
public class CallResult implements InvocationInfo {
    public long elapsedNanos;
    public Object[] arguments;
    public Context context;
    public String label;
    public Callback callback;
    public Throwable error;
    public String operation;
    public String detail;
    public Metadata metadata;

    public void setError(Throwable e) {
        error = e;
    }

    public Context getContext() {
        return context;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getLabel() {
        return label;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Returns the stored array itself, so changes by callers show up here.
     */
    public Object[] getArguments() {
        return arguments;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setElapsedNanos(long elapsedNanos) {
        this.elapsedNanos = elapsedNanos;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getElapsedNanos() {
        return elapsedNanos;
    }

    public String getOperation() {
        return operation;
    }

    /**
     * Stays null unless setError was called, so null means no error was recorded.
     */
    public Throwable getError() {
        return error;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public String getDetail() {
        return detail;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setArguments(Object [] arguments) {
        this.arguments = arguments;
    }

    // XORs characters from the end with two alternating keys
    public static String decodeString(String s) {
        // Uses its own key expressions, so input must have been encoded with these keys, not
        // another class's.
        int length = s.length();
        char[] chars = new char[length];
        int firstKey = (3 ^ 5) << 4 ^ 1 << 1;
        int secondKey = (3 ^ 5) << 4 ^ (2 ^ 5);
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
