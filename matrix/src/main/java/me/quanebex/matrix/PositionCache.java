/*
 * Caches a boolean flag per position, keyed by exact x, y and z coordinates. When a location has
 * no entry, the answer falls back to PositionCheck.isValidLocation. An entry stays until
 * removeExpired drops it once its timestamp is more than ten seconds older than Clock.now().
 */
package me.quanebex.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Location;

public class PositionCache {
	
	private final Map<Pos, Boolean> positions = new HashMap<>();
	
	public void setPositionFlag(Pos p, boolean b) {
		positions.put(p, b);
	}
	
	public void removeExpired() {
		// The matching keys are first collected into a list, so entries are not removed from the
		// map while its key set is still being streamed.
		long now = Clock.now();
		// removes every entry whose timestamp is older than 10 seconds
		positions.keySet().stream().filter(e -> e.getTimestamp() < now - 1000 * 10).collect(Collectors.toList()).forEach(positions::remove);
	}
	
	public boolean isPositionFlagged(Location loc) {
		// The lookup key gets timestamp 0, which does not matter because equality ignores the
		// timestamp. The location's world is not part of the key.
		Boolean cachedValue = positions.get(new Pos(loc));
		return cachedValue != null ? cachedValue : PositionCheck.isValidLocation(loc);
	}
	
	@Getter
	public static class Pos {
		public double x, y, z;
		public long timestamp;
		
		public Pos(double x, double y, double z, long timestamp) {
			super();
			this.x = x;
			this.y = y;
			this.z = z;
			this.timestamp = timestamp;
		}
		
		public Pos(double x, double y, double z) {
			super();
			this.x = x;
			this.y = y;
			this.z = z;
			this.timestamp = Clock.now();
		}
		
		public Pos(Location loc) {
			this.x = loc.getX();
			this.y = loc.getY();
			this.z = loc.getZ();
		}
		
		public boolean canEqual(Object other) {
			return other instanceof Pos;
		}
		
		// the timestamp takes no part in equality
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof Pos)) {
				return false;
			}
			Pos other = (Pos) o;
			if (!other.canEqual(this)) {
				return false;
			}
			if (Double.compare(getX(), other.getX()) != 0) {
				return false;
			}
			if (Double.compare(getY(), other.getY()) != 0) {
				return false;
			}
			return Double.compare(getZ(), other.getZ()) == 0;
		}
		
		@Override
		public int hashCode() {
			final int prime = 59;
			int result = 1;
			long xBits = Double.doubleToLongBits(getX());
			// Folds each coordinate's 64-bit pattern into an int, so coordinates that
			// Double.compare treats as equal hash alike.
			result = result * prime + (int) (xBits >>> 32 ^ xBits);
			long yBits = Double.doubleToLongBits(getY());
			result = result * prime + (int) (yBits >>> 32 ^ yBits);
			long zBits = Double.doubleToLongBits(getZ());
			result = result * prime + (int) (zBits >>> 32 ^ zBits);
			return result;
		}
	}
}
