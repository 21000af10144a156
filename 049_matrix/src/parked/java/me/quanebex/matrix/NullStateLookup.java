package me.quanebex.matrix;

/**
 * StateLookup that ignores the key and returns the shared NullResource.INSTANCE for every lookup.
 */
public class NullStateLookup implements StateLookup {

	@Override
	public Resource lookup(String key) {
		return NullResource.INSTANCE;
	}
	
}
