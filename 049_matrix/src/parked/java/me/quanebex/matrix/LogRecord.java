/*
 * Holds one log entry as public fields, with LogEntry getters and setters that read and write
 * those fields directly, so callers can use either route. The static transformChars returns a
 * string of the same length in which each character is XORed with one of two fixed values.
 * Applying it twice gives back the input.
 */
package me.quanebex.matrix;

/**
 * Corresponds to a single log message.
 */
public class LogRecord implements LogEntry {
    public long timestamp;
    public String message;
    public Throwable throwable;
    public LogLevel level;
    public Object[] args;
    public String source;
    public String tag;
    public LogKind kind;
    public LogOwner owner;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object[] getArgs() {
        return args;
    }

    @Override
    public void setArgs(Object[] args) {
        this.args = args;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public LogLevel getLevel() {
        return level;
    }

    @Override
    public void setLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public LogKind getKind() {
        return kind;
    }

    @Override
    public void setKind(LogKind kind) {
        this.kind = kind;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setOwner(LogOwner owner) {
        this.owner = owner;
    }

    @Override
    public LogOwner getOwner() {
        return owner;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    
    // XORs the characters from the last one backwards, alternating between two keys
    public static String transformChars(String text){
    		char[] chars = new char[text.length()];
    		int key = (((2^5)<<4)^(0x5));
    		int mask = ((((2^5)<<4)^(0x3)<<1));
    		// Works from the end two characters per pass, so the key depends on distance from the
    		// end, not the index: with length 4, index 3 gets mask, 2 key, 1 mask and 0 key; with
    		// length 3, index 2 gets mask, 1 key and 0 mask.
    		for(int i = text.length() - 1; i >= 0; i--){
    			chars[i] = (char) (text.charAt(i)^mask);
    			// The pre-decrement steps to the paired character, and the loop's own i-- then
    			// skips past it. The break ends odd-length input once index 0 has taken mask. An
    			// empty string returns an empty string.
    			if(--i < 0) break;
    			chars[i] = (char) (text.charAt(i)^key);
    		}
    		return new String(chars);
    }
}
