/*
 * Base for placeholders that swap a dash-wrapped key in a stat string for a number that subclasses
 * compute per player; shouldApply tests for the key before doSubstitution replaces it.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {
    static {
        if (getState() == 0) {
          setState(115);
        }
    }
    
    private String key;
    
    @Override
    public void init(Plugin plugin) {
    
    }
    
    public AbstractStandardPlaceholder(String key) {
        // Wrapping in dashes turns "hp" into "-hp-", the token both matching methods look for.
        this.key = '-' + key + '-';
    }
    
    @Override
	public final String doSubstitution(String statInput, Player player) {
        // replaceAll reads the key as a regular expression and replaces every match, e.g. with
        // "20.0".
        return statInput.replaceAll(key, Double.toString(getStat(player)));
    }
    
    public abstract double getStat(Player player);

    private static int state;

    @Override
	public final boolean shouldApply(String statInput) {
        return statInput.contains(key);
    }

	public static void setState(int newState) {
		state = newState;
	}

	public static int getState() {
		return state;
	}

	public static int getFlag() {
		// Nonzero only while state is still zero.
		return state == 0 ? 0x21 : 0;
	}
}
