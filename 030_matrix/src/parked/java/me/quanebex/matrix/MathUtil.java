package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Static helpers. The horizontal methods ignore Y, while the Manhattan methods on vectors use all
 * three axes.
 */
public class MathUtil {

	/**
	 * @param from         起始位置
	 * @param next         目标位置
	 * @return 曼哈顿距离 (水平的)
	 */
	public static double manhattanDistance(Location from , Location next) {
		// Only X and Z count, so vertical movement never adds to this distance.
		double result = Math.abs(next.getX() - from.getX()) + Math.abs(next.getZ() - from.getZ());
		return result;
	}

	/**
	 * @param vec 向量
	 * @return 向量的曼哈顿长度
	 */
	public static double manhattanLength(Vector vec) {
		double result = Math.abs(vec.getX()) + Math.abs(vec.getY()) + Math.abs(vec.getZ());
		return result;
	}

	/**
	 * @param a 起点向量
	 * @param b 目标向量
	 * @return 两向量的曼哈顿距离
	 */
	public static double manhattanDistance(Vector a , Vector b) {
		return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
	}

	public static double horizontalDistance(Vector from , Vector to) {
		double dx = to.getX() - from.getX();
		double dz = to.getZ() - from.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	public static double horizontalDistance(Location from , Location to) {
		double dx = to.getX() - from.getX();
		double dz = to.getZ() - from.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	public static double horizontalLength(Vector from) {
		// Works on a copy, so the caller's vector keeps its Y.
		Vector to = from.clone();
		to.setY(0);
		return to.length();
	}

	// 对于偶数长度返回靠后的中间值
	public static double median(List<Double> list) {
		List<Double> newList = new ArrayList<>(list);
		newList.sort(new Comparator<Double>() {
			@Override
			public int compare(Double o1 , Double o2) {
				return Double.compare(o1, o2);
			}
		});
		// Index size / 2 picks the later middle for even sizes: with 4 items it returns index 2.
		// An empty list throws IndexOutOfBoundsException.
		return newList.get(newList.size() / 2);
	}

	public static int sumInts(Queue<Integer> list) {
		int count = 0;
		for (Integer integer : list) {
			// Unboxing a null element throws NullPointerException, and the int sum wraps on
			// overflow.
			count += integer;
		}
		return count;
	}

	public static float averageFloats(List<Float> list) {
		// An empty list returns 0 instead of dividing by zero.
		if (list.size() == 0) return 0;
		float count = 0;
		for (Float aLong : list) {
			count += aLong;
		}
		return count / list.size();
	}

	public static double averageDoubles(List<Double> list) {
		if (list.size() == 0) return 0;
		double count = 0;
		for (Double aInt : list) {
			count += aInt;
		}
		return count / list.size();
	}


	public static long averageLongs(List<Long> list) {
		if (list.size() == 0) return 0;
		long count = 0;
		for (Long aLong : list) {
			count += aLong;
		}
		// Integer division truncates toward zero, so [1, 2] averages to 1.
		return count / list.size();
	}

	public static int averageInts(List<Integer> list) {
		if (list.size() == 0) return 0;
		int count = 0;
		for (Integer aLong : list) {
			count += aLong;
		}
		return count / list.size();
	}

	// 向负无穷取整, 与直接强转不同
	public static int floor(double value) {
		int i = (int) value;
		// The cast truncates toward zero, so negatives need one subtracted: -1.5 casts to -1,
		// which is above -1.5, giving -2. A whole number like -2.0 stays unchanged.
		return value < (double) i ? i - 1 : i;
	}

}
