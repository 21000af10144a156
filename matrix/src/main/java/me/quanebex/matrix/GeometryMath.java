/*
 * Stateless numeric helpers: flat and Manhattan distances over Bukkit locations and vectors, sums
 * and means over boxed number collections, an int floor, and a two-key character XOR transform.
 */
package me.quanebex.matrix;

import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class GeometryMath {

	/**
	 * Euclidean distance in the x-z plane; any difference in y is ignored.
	 */
	public static double horizontalDistance(final Location to, final Location from) {
		final double xDist = to.getX() - from.getX();
		final double zDist = to.getZ() - from.getZ();
		return (double) Math.sqrt(xDist * xDist + zDist * zDist);
	}

	/**
	 * Each element is unboxed, so a null element throws, and the int total wraps on overflow.
	 */
	public static int sumInts(final Queue<Integer> integers) {
		int sum = 0;
		for (final int i : integers) {
			sum += i;
		}
		return sum;
	}

	/**
	 * An empty list returns 0 instead of dividing by zero, and the division truncates, so 1 and 2
	 * average to 1.
	 */
	public static long averageLong(final List<Long> longs) {
		if (longs.size() == 0) {
			return 0L;
		}
		long sum = 0L;
		for (final long l : longs) {
			sum += l;
		}
		return sum / longs.size();
	}

	/**
	 * Keys are chosen by position from the end. In a three-character string, the last and first
	 * characters use 57 and the middle one uses 53. Running the output through again restores the
	 * input.
	 */
	public static String xorDecode(final String encoded) {
		final int lastKey = 57;
		final int previousKey = 53;
		final char[] decoded = new char[encoded.length()];
		// Walks from the end, alternating between the two keys
		for (int i = encoded.length() - 1; i >= 0; --i) {
			decoded[i] = (char) (encoded.charAt(i) ^ lastKey);
			if (--i < 0) {
				break;
			}
			decoded[i] = (char) (encoded.charAt(i) ^ previousKey);
		}
		return new String(decoded);
	}

	/**
	 * The cast truncates toward zero, so negative fractions need one subtracted: -1.5 casts to -1,
	 * which is above x, giving -2, while 2.7 gives 2.
	 */
	public static int floor(final double x) {
		final int num = (int) x;
		return (x < num) ? (num - 1) : num;
	}

	public static double manhattanDistance3D(final Vector a, final Vector b) {
		return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
	}

	public static double manhattanDistance2D(final Location a, final Location b) {
		return Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ());
	}

	/**
	 * setY changes the vector it is called on, so the clone leaves the caller's vector untouched.
	 */
	public static double horizontalLength(final Vector vector) {
		return vector.clone().setY(0).length();
	}

	/**
	 * Sums in int, then divides with truncation; an empty list gives 0.
	 */
	public static int averageInt(final List<Integer> longs) {
		if (longs.size() == 0) {
			return 0;
		}
		int sum = 0;
		for (final int l : longs) {
			sum += l;
		}
		return sum / longs.size();
	}

	/**
	 * An empty list returns 0.0; otherwise it returns the unrounded mean.
	 */
	public static double averageDouble(final List<Double> doubles) {
		if (doubles.size() == 0) {
			return 0.0;
		}
		double sum = 0;
		for (final double l : doubles) {
			sum += l;
		}
		return sum / doubles.size();
	}

	/**
	 * Only x and z enter the result, the same as horizontalDistance but taking vectors.
	 */
	public static double horizontalDistance3D(final Vector from, final Vector to) {
		final double xDist = to.getX() - from.getX();
		final double zDist = to.getZ() - from.getZ();
		return (double) Math.sqrt(xDist * xDist + zDist * zDist);
	}
}
