/*
 * Contract for a named, labelled check module with a parent, reset, and Packet-based register,
 * save and load, where save and load may throw CheckException.
 */
package me.quanebex.matrix;

import matrix.CheckException;

public interface CheckModule {
    boolean matchesName(String s);

    String describe();

    String toString();

    String getLabel();

    void save(Packet packet) throws CheckException;

    boolean isAllowed(String s);

    void reset();

    CheckModule getParent();

    void register(Packet packet);

    void load(Packet packet) throws CheckException;
}
