/*
 * One public on/off flag that starts disabled and is read or set directly.
 */
package me.quanebex.matrix;

public class ToggleState {
    public boolean enabled = false;
}
