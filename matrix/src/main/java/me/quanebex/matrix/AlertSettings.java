/*
 * Holds alert configuration: an enabled flag, a list of message lines and an integer threshold,
 * all set by the constructor and only read afterwards. The message list is kept as the caller's
 * own list, not a copy.
 */
package me.quanebex.matrix;

import java.util.List;

public class AlertSettings {
    private boolean enabled;
    private List<String> messages;
    private int threshold;

    public int getThreshold() {
        return threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AlertSettings(boolean enable, List<String> alert, int threshold) {
        this.enabled = enable;
        this.messages = alert;
        this.threshold = threshold;
    }

    public List<String> getMessages() {
        return messages;
    }
}
