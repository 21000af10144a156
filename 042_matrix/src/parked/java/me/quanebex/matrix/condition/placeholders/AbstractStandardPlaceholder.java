/*
 * Substitutes a player's numeric stat for a dash-wrapped token in text. Subclasses supply only
 * getStat, and callers test shouldApply before doSubstitution replaces every match.
 */
package me.quanebex.matrix.condition.placeholders;

import me.quanebex.matrix.BaseCheck;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder
{
    private String token;
    
    // init 
    static
    {
        // The shared three-slot cache is created only if none has been set yet.
        if(getCache() == null) setCache(new BaseCheck[3]);
    }
    
    // 实现Placeholder所需要的方法        
    @Override
    public void init(Plugin pl) 
    {
        
    }
    
    @Override
    public final String doSubstitution(String in, Player p)
    {
        // The token is treated as a regular expression: for token "kills" and a stat of 3, "Kills:
        // -kills-" becomes "Kills: 3.0".
        return in.replaceAll(token, Double.toString(getStat(p)));
    }
    
    @Override
    public final boolean shouldApply(String in)
    {
        return in.contains(token);
    }
    
    // 其他方法
    public AbstractStandardPlaceholder(String token) 
    {
        this.token = '-' + token + '-';
    }
    
    public abstract double getStat(Player p);
    
    // 缓存
    private static BaseCheck[] cache;

    public static void setCache(BaseCheck[] cache) {
        AbstractStandardPlaceholder.cache = cache;
    }

    public static BaseCheck[] getCache() {
        return cache;
    }
}
