package me.quanebex.matrix;

/**
 * A player's violation level for one check type.
 */
public class CheckViolation {
    private int vl;
    /** The highest command threshold the level reached when the decay task last ran. */
    private int commandLevel;

    public int getVl() {
        return vl;
    }

    public void setVl(int vl) {
        this.vl = vl;
    }

    public void setCommandLevel(int commandLevel) {
        this.commandLevel = commandLevel;
    }

    /** Lowers the level by the amount, not below zero. */
    public void decay(int amount) {
        vl = Math.max(0, vl - amount);
    }
}
