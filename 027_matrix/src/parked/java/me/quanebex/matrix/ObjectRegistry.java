package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ObjectRegistry implements Registry {

	public ConcurrentMap<String, Channel> entries = new ConcurrentHashMap<>();
	
	public ObjectRegistry() {
		NamedChannel.init();
	}
	
	public void clear() {
		entries.clear();
	}

	public Channel getOrCreate(String id) {
		Channel key = entries.get(id);
		if(key != null) {
			return key;
		}else {
			key = new NamedChannel(id);
			Channel previous = entries.putIfAbsent(id, key);
			
			if(previous != null) {
				return previous;
			}else {
				return key;
			}
		}
	}

}
