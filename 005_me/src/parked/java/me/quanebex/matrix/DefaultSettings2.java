/*
 * Settings whose defaults are always Defaults.SETTINGS_2.
 */
package me.quanebex.matrix;

public class DefaultSettings2 extends AbstractSettings {
	public DefaultSettings2() {
	    super(Defaults.SETTINGS_2);
	}
}
