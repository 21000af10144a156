package me.quanebex.matrix;

/**
 * Maps a string key to a Resource; each implementation decides what an unknown key yields.
 */
public interface StateLookup {
	
	Resource lookup(String key);
	
}
