/*
 * Holds one public on/off flag that starts disabled.
 */
package me.quanebex.matrix;

public class Toggle {
    public boolean enabled = false;
    public Toggle() {
        
    }
}
