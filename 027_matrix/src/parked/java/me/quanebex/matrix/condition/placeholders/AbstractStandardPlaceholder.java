package me.quanebex.matrix.condition.placeholders;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractStandardPlaceholder implements Placeholder
{
	private String token;

	public abstract double getStat(Player player);

	@Override
	public void init(Plugin plugin)
	{

	}

	/**
	 * Returns the String with the subsitution of this placeholder performed.
	 * The double value from {@link AbstractStandardPlaceholder#getStat(Player)}
	 * is automatically returned as a string.
	 */
	@Override
	public final String doSubstitution(String str, Player player)
	{
		// replaceAll reads the token as a regular expression, so regex characters in the name
		// change what matches; every match becomes the stat text, e.g. 20.0 becomes "20.0".
		return str.replaceAll(token, Double.toString(getStat(player)));
	}

	/**
	 * Constructs the standard placeholder with a name. The token to be replaced
	 * will be the standard <code>-name-</code>
	 *
	 * @param name - The token for thes tandard placeholder.
	 */
	public AbstractStandardPlaceholder(final String name)
	{
		// A name of "hp" gives the token "-hp-".
		token = '-' + name + '-';
	}

	/*
	 * Returns true if the {@link String} contains the token.
	 */
	@Override
	public final boolean shouldApply(final String str)
	{
		return str.contains(token);
	}

	private static String[] cache;

	public static void setCache(String[] cache)
	{
		AbstractStandardPlaceholder.cache = cache;
	}

	public static String[] getCache()
	{
		return AbstractStandardPlaceholder.cache;
	}

	/**
	 * The cache starts as a two-element array unless setCache replaces it.
	 */
	static
	{
		if (getCache() == null)
		{
			setCache(new String[2]);
		}
	}
}
