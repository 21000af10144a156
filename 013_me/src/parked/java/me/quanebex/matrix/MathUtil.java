/*
 * Static geometry and statistics helpers for Bukkit locations, vectors and number lists. fastAcos
 * reads a 65536-entry arcsine table that the static block fills once, and angleBetween passes it a
 * clamped cosine. clamp throws with errorMessage, which the same static block assigns. A static
 * state integer is stored, and getStateCode maps it to a code.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * 数学工具类
 */
public class MathUtil {
    /**
     * Arcsine samples over [-1, 1]. Entry k holds asin(k / 32767.5 - 1), so entry 0 is asin(-1)
     * and entry 65535 is asin(1).
     */
    private static final float[] asinTable = new float[65536];
    public static final double largeLimit = 131072.0D; // 2^17
    public static final double mediumLimit = 16384.0D; // 2^14
    /**
     * Added to a block's corner coordinates to reach the block's centre.
     */
    private static final Vector halfOffset = new Vector(0.5, 0.5, 0.5);
    public static final double twoPow24 = Math.pow(2, 24);
    
    /**
     * Computes acos(v) as pi/2 - asin(v) from the table. The index maps v from [-1, 1] onto
     * 0..65535. For example, v = 0 gives 32767.5, truncated to 32767, which the static block sets
     * to exactly asin(0), so the result is pi/2. The mask wraps out-of-range input instead of
     * throwing, so callers must keep v within [-1, 1].
     */
    public static float fastAcos(float v) {
        return (float) Math.PI / 2.0F - asinTable[(int) ((v + 1.0F) * 32767.5) & '\uFFFF'];
    }
    
    /**
     * Smallest gap between two angles in degrees, in [0, 180]. For example, 350 and 10 differ by
     * 340, which folds to 20. The modulo lets inputs beyond 360 work too.
     */
    public static float angleDifference(float f1, float f2) {
        float f3 = Math.abs(f1 - f2) % 360.0F;
        
        if (f3 > 180.0F) {
            f3 = 360.0F - f3;
        }
        
        return f3;
    }
    
    public static double horizontalDistance(Location from, Location to) {
        double x = from.getX() - to.getX();
        double z = from.getZ() - to.getZ();
        return Math.sqrt(x * x + z * z);
    }
    
    /**
     * Calls the Vector overload of horizontalDistance, so only X and Z count and the Y part of the
     * half offset has no effect.
     */
    public static double distanceToBlock(Player player, Block block) {
        Vector blockLoc = block.getLocation().toVector();
        blockLoc.add(halfOffset);
        Vector pLoc = player.getLocation().toVector();
        return horizontalDistance(pLoc, blockLoc);
    }
    
    public static double manhattanDistance(Vector vector1, Vector vector2) {
        return Math.abs(vector1.getX() - vector2.getX()) + Math.abs(vector1.getY() - vector2.getY()) + Math.abs(vector1.getZ() - vector2.getZ());
    }
    
    public static double horizontalManhattanDistance(Location from, Location to) {
        return Math.abs(from.getX() - to.getX()) + Math.abs(from.getZ() - to.getZ());
    }
    
    /**
     * Compares X, Y and Z as exact doubles. World, yaw and pitch are not compared.
     */
    public static boolean isSamePosition(Location location1, Location location2) {
        return location1.getX() == location2.getX() && location1.getY() == location2.getY() && location1.getZ() == location2.getZ();
    }
    
    public static Vector cloneVector(Vector vector) {
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }
    
    public static Location cloneLocation(Location location) {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }
    
    public static double manhattanLength(Vector vector) {
        return Math.abs(vector.getX()) + Math.abs(vector.getY()) + Math.abs(vector.getZ());
    }
    
    /**
     * A cast truncates toward zero, so negative values need one step down. For example, -1.5 casts
     * to -1, which is above -1.5, giving -2. A whole value such as 2.0 stays 2.
     */
    public static int floorInt(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
    
    /**
     * True when yaw and pitch both differ by less than 0.01 degrees after normalizing. A yaw
     * difference of exactly 360 normalizes to 0 and so counts as unchanged.
     */
    public static boolean isRotationUnchanged(Location snapshotLocation, Location playerLocation) {
        float yawChange = Math.abs(snapshotLocation.getYaw() - playerLocation.getYaw());
        float pitchChange = Math.abs(snapshotLocation.getPitch() - playerLocation.getPitch());
        float delta1 = normalizeAngle(yawChange);
        float delta2 = normalizeAngle(pitchChange);
        return Math.abs(delta1) < 0.01 && Math.abs(delta2) < 0.01;
    }
    
    /**
     * Brings an angle into [-180, 180). For example, 350 becomes -10, and -190 stays -190 after
     * the modulo and is then raised to 170.
     */
    public static float normalizeAngle(float angle) {
        angle %= 360.0F;
        if (angle >= 180.0F) {
            angle -= 360.0F;
        }
        
        if (angle < -180.0F) {
            angle += 360.0F;
        }
        
        return angle;
    }
    
    /**
     * Iterates without polling, so the queue keeps all its elements.
     */
    public static int sum(Queue<Integer> queue) {
        int sum = 0;
        
        for (int currSum : queue) {
            sum += currSum;
        }
        
        return sum;
    }
    
    public static boolean hasDifferentXZ(Location from, Location to) {
        if (from.getX() != to.getX()) {
            return true;
        } else {
            return from.getZ() != to.getZ();
        }
    }
    
    public static double hypot(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }
    
    public static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
    
    public static double horizontalDistance(Vector vector1, Vector vector2) {
        double deltaX = vector2.getX() - vector1.getX();
        double deltaZ = vector2.getZ() - vector1.getZ();
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }
    
    public static double horizontalLength(Vector vector) {
        // Works on a copy because setY changes the vector it is called on, so the caller's vector
        // keeps its Y.
        return MathUtil.cloneVector(vector).setY(0).length();
    }
    
    /**
     * Integer division truncates, so [1, 2] averages to 1. An empty list yields 0 instead of
     * dividing by zero.
     */
    public static int averageInt(List<Integer> numbers) {
        if (numbers.size() == 0) return 0;
        int sum = 0;
        
        for (Integer number : numbers) {
            sum += number;
        }
        
        return sum / numbers.size();
    }
    
    public static long averageLong(List<Long> numbers) {
        if (numbers.size() == 0) return 0;
        long sum = 0;
        
        for (long number : numbers) {
            sum += number;
        }
        
        return sum / numbers.size();
    }
    
    /**
     * Population deviation: divides the summed squared distances from the given mean by the count,
     * not by count minus one. The caller supplies the mean, for example from averageLong, and any
     * truncation in that mean carries into the result.
     */
    public static double standardDeviation(List<Long> numArray, long mean) {
        long sum = 0;
        
        for (Long num : numArray) {
            sum += Math.pow(num - mean, 2);
        }
        
        double variance = (double) sum / numArray.size();
        return Math.sqrt(variance);
    }
    
    public static double averageDouble(List<Double> numbers) {
        if (numbers.size() == 0) return 0;
        double sum = 0;
        
        for (double number : numbers) {
            sum += number;
        }
        
        return sum / numbers.size();
    }
    
    public static double average(Double... numbers) {
        double sum = 0;
        
        for (double number : numbers) {
            sum += number;
        }
        
        return sum / numbers.length;
    }
    
    public static float averageFloat(List<Float> numbers) {
        if (numbers.size() == 0) return 0;
        float sum = 0;
        
        for (float number : numbers) {
            sum += number;
        }
        
        return sum / numbers.size();
    }
    
    public static float angleBetween(Vector vector1, Vector vector2) {
        double dot = vector1.dot(vector2) / (vector1.length() * vector2.length());
        // Rounding can push the cosine just past ±1. Without the clamp, 1.0001 would map to index
        // 65538, which the mask wraps to 2, returning nearly pi instead of 0.
        dot = clamp(dot, -1, 1);
        return MathUtil.fastAcos((float) dot);
    }
    
    public static double clamp(double value, double min, double max) {
        // Reversed bounds throw an IllegalStateException carrying errorMessage.
        if (min > max) {
            throw new IllegalStateException(MathUtil.errorMessage);
        }
        
        return Math.min(Math.max(value, min), max);
    }
    
    public static double median(List<Double> values) {
        // Sorts a copy so the caller's list keeps its order.
        List<Double> copy = new ArrayList<>(values);
        copy.sort(new Comparator<Double>() {
            @Override
            public int compare(Double arg0, Double arg1) {
                return Double.compare(arg0, arg1);
            }
        });
        // For an even count this picks the upper of the two middle values: four values give index
        // 2. The list must hold at least one value, or get throws.
        int position = copy.size() / 2;
        return copy.get(position);
    }
    
    // Repeats the remainder step until the divisor is no larger than mediumLimit
    public static long remainderHypot(long val1, long val2) {
        // Steps (a, b) to (b, a % b) and returns the first argument once b is small enough. For
        // example, (100000, 30000) becomes (30000, 10000), and since 10000 is not above 16384 the
        // result is 30000.
        if (val2 > mediumLimit) {
            return remainderHypot(val2, remainder(val1, val2));
        }
        return val1;
    }
    
    private static long remainder(long val1, long val2) {
        return val1 % val2;
    }
    
    static {
        errorMessage = decode("");
        int index;
        
        // The first pass samples asin at 65536 evenly spaced points from -1 to 1.
        for (index = 0; index < 65536; index++) {
            asinTable[index] = (float) Math.asin(((double) index / (double) 32767.5F) - 1.0);
        }
        
        // The second pass rewrites the entries for -1, 0 and 1 (indices 0, 32767 and 65535). This
        // makes entry 32767 exactly zero, where the first pass left it slightly negative.
        for (index = -1; index < 2; index = (int) ((double) index + (double) 1.0F)) {
            asinTable[(int) ((index + 1.0) * (double) 32767.5F) & '\uFFFF'] = (float) Math.asin(index);
        }
    }
    
    /**
     * Static initializers run in textual order, so this runs after the static block, which leaves
     * state alone, and state starts at 0.
     */
    private static int state = 0;
    /**
     * Has no initializer, so the value the static block assigns is kept. Adding an initializer
     * here would overwrite that value, because it would run after the block.
     */
    private static String errorMessage;
    
    public static void setState(int st) {
        state = st;
    }
    
    public static int getState() {
        return state;
    }
    
    /**
     * Maps state 0 to 120 and every other state to 0.
     */
    public static int getStateCode() {
        switch (getState()) {
            case 0: {
                return 120;
            }
            default:
                return 0;
        }
    }
    
    // Restores a string literal that was scrambled at build time
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            // The key cycles with period 7 over character positions.
            switch (i % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 71;
                    break;
                case 4:
                    key = 3;
                    break;
                case 5:
                    key = 18;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (13 ^ key));
            i++;
        } while (i < chars.length);
        // Interning returns the pooled canonical instance of the restored text.
        return new String(chars).intern();
    }
}
