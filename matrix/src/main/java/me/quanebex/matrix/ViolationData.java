/*
 * Bundles a violation report: a target and a player, the matched check entries, a list of
 * locations, a single location, a level and a count. The constructor stores the lists as given
 * without copying them. Its parameter order (target, player, checks, locations, count, level,
 * location) differs from the field order.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ViolationData
{
	public Player getTarget()
	{
		return this.target;
	}
	
	public List<CheckEntry> getChecks()
	{
		return this.checks;
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	public List<Location> getLocations()
	{
		return this.locations;
	}
	
	public Location getLocation()
	{
		return this.location;
	}
	
	public Player getPlayer()
	{
		return this.player;
	}
	
	public int getCount()
	{
		return this.count;
	}
	
	public ViolationData(final Player target, final Player player, final List<CheckEntry> checks, final List<Location> locations, final int count, final int level, final Location location)
	{
		this.target = target;
		this.player = player;
		this.checks = checks;
		this.locations = locations;
		this.count = count;
		this.level = level;
		this.location = location;
	}
	
	private Player target;
	private Player player;
	private List<Location> locations;
	private List<CheckEntry> checks;
	private Location location;
	private int level;
	private int count;
}
