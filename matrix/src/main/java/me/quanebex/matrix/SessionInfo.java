package me.quanebex.matrix;

/**
 * What the alert line shows of a player's session.
 */
public class SessionInfo {
    private String label = "";

    public String getLabel() {
        return label;
    }
}
