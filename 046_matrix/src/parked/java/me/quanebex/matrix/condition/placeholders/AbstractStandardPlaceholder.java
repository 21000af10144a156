/*
 * Substitutes a player statistic into text: each subclass supplies a number through getStat, and
 * text containing the key wrapped in dashes gets that number written in its place. Callers test
 * with shouldApply before calling doSubstitution, and every subclass shares one static int array.
 */
package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder {

    private static int[] cache;

    private String key;

    public AbstractStandardPlaceholder(final String key) {
        // The dashes go on once here, so both matching and replacing use the wrapped form; the key
        // "kills" becomes "-kills-".
        this.key = '-' + key + '-';
    }

    @Override
    public void init(final Plugin pl) {/*Not needed.*/}

    @Override
    public final String doSubstitution(final String parameterIn, final Player player) {
        // replaceAll reads the wrapped key as a regex and replaces every match with the stat,
        // worked out once per call; "Kills: -kills-" with a stat of 3 gives "Kills: 3.0".
        return parameterIn.replaceAll(this.key, Double.toString(this.getStat(player)));
    }

    @Override
    public final boolean shouldApply(final String parameter) {
        return parameter.contains(this.key);
    }

    public abstract double getStat(final Player player);




    static {
        // The field is still null when this initializer first runs, so the shared cache starts as
        // a three-element array.
        if (AbstractStandardPlaceholder.getCache() == null) {
            AbstractStandardPlaceholder.setCache(new int[3]);
        }
    }

    /**
     * The field is static, so a new array here replaces the cache for every subclass at once.
     */
    public static void setCache(final int[] cache) {
    	AbstractStandardPlaceholder.cache = cache;
    }

    public static int[] getCache() {
        
        return cache;
    }
}
