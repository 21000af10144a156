/*
 * Combines the base and view config contracts and adds setters for the name and the short limit.
 */
package me.quanebex.matrix;

public interface ConfigEntry extends ConfigEntryBase,ConfigEntryView {

	void setName(String name);
	
	void setLimit(short limit);

}
