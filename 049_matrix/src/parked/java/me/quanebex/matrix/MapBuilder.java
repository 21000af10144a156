package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Fluent helper for HashMaps: builder() starts an empty map, each put adds an entry and returns
 * the builder, and a later put with the same key replaces the earlier value.
 */
public class MapBuilder {

	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<>();
	}

	public static <K, V> Builder<K, V> builder() {
		return new Builder<>();
	}

	public static class Builder<K, V> {
		private Map<K, V> map;
		
		public Builder() {
			map = MapBuilder.newHashMap();
		}
		
		public Builder<K, V> put(K key, V value) {
			this.map.put(key, value);
			return this;
		}
		
		/**
		 * Returns the builder's own map rather than a copy, so later puts on this builder also
		 * change a map that was already returned.
		 */
		public Map<K, V> build() {
			return this.map;
		}
		
	}
	
}
