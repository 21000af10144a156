/*
 * Subclass of BaseSetting whose only behavior is passing Category.SETTINGS to its parent
 * constructor.
 */
package me.quanebex.matrix;

public class SettingsSource2 extends BaseSetting {
    public SettingsSource2() {
        super(Category.SETTINGS);
    }
}
