package me.quanebex.matrix;

import java.util.List;

/**
 * Holds an enabled flag, a list of names and a limit.
 */
public class ListFilter {

	/**
	 * Enabled?
	 */
	private boolean enabled;
	/**
	 * Names of list entries
	 */
	private List<String> names;
	/**
	 * Limit value
	 */
	private int limit;

	public ListFilter(boolean enabled, List<String> names, int limit) {
		this.enabled = enabled;
		this.names = names;
		this.limit = limit;
	}

	public List<String> getNames() {
		return names;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getLimit() {
		return limit;
	}
}
