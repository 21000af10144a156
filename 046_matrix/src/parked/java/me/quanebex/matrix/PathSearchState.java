package me.quanebex.matrix;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * 
 * The state of a path search between an entity and a target
 * 
 *
 */
public class PathSearchState {

	private Player player;

	private Location origin;

	private LivingEntity target;

	/**
	 * The list of locations to search for the pathfinding algorithm
	 */
	private List<Location> locations;

	private List<PathNode> path;

	/**
	 * How far into the search this is
	 */
	private int depth;

	private int maxDepth;

	/**
	 * The lists are stored as passed in, so changes made by the caller or through the getters are
	 * seen by this state.
	 */
	public PathSearchState(Player player, LivingEntity target, List<PathNode> path, List<Location> locations, int depth,
			int maxDepth, Location origin) {
		this.player = player;
		this.target = target;
		this.path = path;
		this.locations = locations;
		this.depth = depth;
		this.maxDepth = maxDepth;
		this.origin = origin;
	}

	/**
	 * Returns the same list that was given to the constructor.
	 */
	public List<Location> getLocations() {
		return locations;
	}

	public Location getOrigin() {
		return origin;
	}

	public LivingEntity getTarget() {
		return target;
	}

	/**
	 * Returns the same list that was given to the constructor.
	 */
	public List<PathNode> getPath() {
		return path;
	}

	/**
	 * Depth and the maximum depth are stored as given and are not checked against each other here.
	 */
	public int getDepth() {
		return depth;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public Player getPlayer() {
		return player;
	}
}
