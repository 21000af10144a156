/*
 * Pairs a component name with the time it was last flagged. equals and hashCode both use the name
 * and the time, so changing the time through setLastFlagTime or resetFlagTime also changes the
 * hash. An instance whose time changes while it sits in a hash-based collection can no longer be
 * found there.
 */
package me.quanebex.matrix;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class Condition {

    private String component;
    private long lastFlagTime;


    public Condition(String component, long lastFlagTime) {
        this.component = component;
        this.lastFlagTime = lastFlagTime;
    }

    public String getComponent() {
        return component;
    }

    public long getLastFlagTime() {
        return lastFlagTime;
    }

    public void setLastFlagTime(long lastFlagTime) {
        this.lastFlagTime = lastFlagTime;
    }

    /**
     * Zero is the cleared value; equals then matches only other conditions with the same name and
     * a zero time.
     */
    public void resetFlagTime() {
        this.lastFlagTime = 0;
    }

    @Override
    public String toString() {
        // No separator is inserted, so the name "speed" with time 120 prints as "speed120".
        return "" + component + "" + lastFlagTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Condition condition = (Condition) o;
        return lastFlagTime == condition.lastFlagTime && Objects.equals(component, condition.component);
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, lastFlagTime);
    }

    @Setter
    @Getter
    private static String staticTag;

    static {
        // staticTag has no initializer, so it is still null when this block runs, and the
        // Lombok-generated setter always runs here.
        if(getStaticTag() == null) {
            setStaticTag("");
        }
    }
}
