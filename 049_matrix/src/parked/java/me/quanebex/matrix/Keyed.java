package me.quanebex.matrix;

/**
 * Contract for objects that expose a string key and the StateLookup they belong to.
 */
public interface Keyed {

	String getKey();
	
	StateLookup getRegistry();
	
}
