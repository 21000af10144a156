package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread-safe StateLookup that makes one ResourceImpl per name on first lookup and returns that
 * same instance afterwards.
 */
public class StateRegistry implements StateLookup {

	@Override
	public Resource lookup(String name) {
		Resource s = states.get(name);
		if(s != null)
			return s;
		s = new ResourceImpl(name);
		// If another thread stored a Resource for this name first, putIfAbsent returns it and the
		// new one is dropped, so every caller gets the same instance.
		Resource r = states.putIfAbsent(name, s);
		return r == null ? s : r;	
	}

	public void clearAll() {
		states.clear();
	}
	
	public ConcurrentMap<String, Resource> states;
	
	public StateRegistry() {
		states = new ConcurrentHashMap<String, Resource>();
		// Runs ResourceImpl.initialize each time a registry is constructed.
		ResourceImpl.initialize();
	}

}
