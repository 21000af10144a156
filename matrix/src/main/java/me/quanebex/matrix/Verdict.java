/*
 * Holds a result made of a success flag, a list of messages and an integer code, all set in the
 * constructor; getMessages hands back the stored list itself.
 */
package me.quanebex.matrix;

import java.util.List;

public class Verdict {
    private boolean success;
    private List<String> messages;
    private int code;

    public Verdict(boolean success, List<String> messages, int code) {
        this.success = success;
        this.messages = messages;
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public List<String> getMessages() {
        return this.messages;
    }
}
