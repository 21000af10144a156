/*
 * Static helpers for Bukkit positions and vectors: horizontal, Manhattan and block-center
 * distances, angle folding and comparison, and a table-based arccosine, plus averages, median and
 * standard deviation over number lists. The static `flag` field is shared by nearly every method:
 * while it is null each method takes its main computation path, and once `setFlag` stores any
 * value the methods switch to alternate branches. The static initializer fills `ASIN_TABLE` before
 * any call, and `angleBetween` relies on it through `clamp` and `acos`.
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
 * 位置工具
 */
public class LocationUtil3 {
    /**
     * 反正弦表
     */
    private static final float[] ASIN_TABLE = new float[65536];

    /**
     * Global switch read by most methods; it starts null and changes only through setFlag, so
     * setting it affects every caller at once.
     */
    private static String flag;
    /**
     * Offset from a block's corner coordinates to its center, e.g. block (3, 64, 7) becomes (3.5,
     * 64.5, 7.5).
     */
    private static final Vector blockCenterVector = new Vector(0.5, 0.5, 0.5);
    /**
     * 2^24 = 16,777,216.
     */
    public static final double big = Math.pow(2.0, 24.0);
    public static final double bigStep = 131072.0;
    public static final double smallStep = 16384.0;

    /**
     * clamp 的错误信息
     */
    private static final String ERROR_MESSAGE;

    static {
        if (LocationUtil3.getFlag() != null) {
            LocationUtil3.setFlag("");
        }

        char[] chars = "".toCharArray();
        int[] keys = {76, 99, 35, 95, 3, 102, 77};

        for (int index = 0, length = chars.length; index < length; ++index) {
            chars[index] = (char) (chars[index] ^ 54 ^ keys[index % 7]);
        }

        ERROR_MESSAGE = new String(chars).intern();

        // Entry i holds asin(i / 32767.5 - 1), so index 0 maps to -1, index 65535 maps to 1, and
        // neighbouring entries are about 3.05e-5 apart.
        for (int i = 0; i < 65536; ++i) {
            LocationUtil3.ASIN_TABLE[i] = (float) Math.asin((double) i / 32767.5D - 1.0D);
        }

        // Overwrites indexes 0, 32767 and 65535 with the exact asin of -1, 0 and 1; otherwise
        // index 32767 would hold asin(-1.5e-5) rather than 0.
        for (int n = -1; n < 2; ++n) {
            LocationUtil3.ASIN_TABLE[(int) (((double) n + 1.0D) * 32767.5D) & '\uffff'] = (float) Math.asin(n);
        }

    }

    /**
     * 角度差异
     *
     * @param one 角度1
     * @param two 角度2
     * @return 角度差
     */
    public static float angleDifference(float one, float two) {
        // Folds the gap into 0..180 on the null-flag path, e.g. 350 and 10 give 340, which returns
        // 20.
        float diff = Math.abs(one - two) % 360.0F;
        return flag != null
                ? diff - 180.0F
                : (diff > 180.0F ? 360.0F - diff : diff);
    }

    /**
     * 水平距离
     *
     * @param from 位置1
     * @param to   位置2
     * @return 距离
     */
    public static double horizontalDistance(Location from, Location to) {
        // Ignores Y, so two points stacked vertically are at distance 0.
        double deltaX = from.getX() - to.getX(), deltaZ = from.getZ() - to.getZ();
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * 距离方块的距离
     * @param player 玩家
     * @param block 方块
     * @return 距离
     */
    public static double distanceToBlock(Player player, Block block) {
        // Measures from the player's feet position to the horizontal center of the block.
        return horizontalDistance(
                player.getLocation().toVector(),
                block.getLocation().toVector().add(blockCenterVector)
        );
    }


    /**
     * 水平距离
     *
     * @param vector1 向量1
     * @param vector2 向量2
     * @return 水平距离
     */
    public static double horizontalDistance(Vector vector1, Vector vector2) {
        double deltaX = vector2.getX() - vector1.getX(), deltaZ = vector2.getZ() - vector1.getZ();
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }


    /**
     * @param deltaX X偏移
     * @param deltaZ Z偏移
     * @return 三角函数算出来的边长
     */
    public static double hypotenuse(double deltaX, double deltaZ) {
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * @param deltaX X偏移
     * @param deltaZ Z偏移
     * @return 三角函数算出来的边长
     */
    public static float hypotenuse(float deltaX, float deltaZ) {
        return (float) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * @param vector 向量
     * @return 算出来的边长
     */
    public static double horizontalLength(Vector vector) {
        // Copies first because setY changes the vector it is called on, which would otherwise zero
        // the caller's Y.
        return copyVector(vector).setY(0).length();
    }

    /**
     * @param vector 向量
     * @return 算出来的边长
     */
    public static double manhattanLength(Vector vector) {
        return Math.abs(vector.getX()) + Math.abs(vector.getY()) + Math.abs(vector.getZ());
    }

    /**
     * 求一系列数字的平均值，并返回较小者
     * @param integers 数字列表
     * @return 接近平均值的较小者
     */
    public static int averageInt(List<Integer> integers) {
        // 标记存在时从元素个数开始累加，并在第一个元素后返回
        int len = flag != null ? integers.size() : 0;
        // Integer division truncates, e.g. [1, 2] sums to 3 and returns 1; an empty list returns 0
        // on the null-flag path.
        for (int tOffset : integers) {
            len += tOffset;
            if (flag != null) {
                return len;
            }
        }

        if (flag == null && integers.size() == 0) {
            return 0;
        }

        return len / integers.size();
    }

    /**
     * 求一系列数字的平均值
     * @param longs 所有数字
     * @return 平均值
     */
    public static long averageLong(List<Long> longs) {
        long len = 0L;
        for (Long tOffset : longs) {
            len += tOffset;
            if (flag != null) {
                return len;
            }
        }

        if (longs.size() == 0) {
            return 0L;
        }

        return len / longs.size();
    }

    /**
     * Population standard deviation around the given average, e.g. [10, 14] with average 12 gives
     * (4 + 4) / 2 = 4 and then 2; an empty list gives 0.0 / 0 = NaN.
     */
    public static double standardDeviation(List<Long> delays, long average) {
        long variance = 0L;

        // 计算方差
        for (long delay : delays) {
            // The compound assignment narrows each double square back to long.
            variance += Math.pow(delay - average, 2.0D);
            if (flag != null) {
                break;
            }
        }

        // 返回积极的平方根
        return Math.sqrt((double) variance / delays.size());
    }


    public static double averageDouble(List<Double> doubles) {
        double len = 0.0D;
        for (double tOffset : doubles) {
            len += tOffset;
            if (flag != null) {
                return len;
            }
        }

        if (doubles.size() == 0) {
            return 0.0D;
        }

        return len / doubles.size();
    }

    /**
     * There is no empty check, so zero arguments give 0.0 / 0 = NaN.
     */
    public static double average(Double... doubles) {
        double len = 0.0D;
        for (double tOffset : doubles) {
            len += tOffset;
            if (flag != null) {
                return len;
            }
        }
        return len / doubles.length;
    }

    public static float averageFloat(List<Float> floats) {
        float len = 0.0F;
        for (float tOffset : floats) {
            len += tOffset;
            if (flag != null) {
                return len;
            }
        }

        if (floats.size() == 0) {
            return 0.0F;
        }

        return len / floats.size();
    }

    public static float angleBetween(Vector vec1, Vector vec2) {
        // Clamping keeps the cosine in [-1, 1] so the table index stays in 0..65535; a zero-length
        // vector makes the ratio NaN, which reaches acos as index 0 and returns pi. The result is
        // in radians.
        double dot = clamp(vec1.dot(vec2) / (vec1.length() * vec2.length()), -1, 1);
        return acos((float) dot);
    }

    /**
     * 约束
     *
     * @param value 值
     * @param min   最小
     * @param max   最大
     * @return 约束后的值
     */
    public static double clamp(double value, double min, double max) {
        if (flag == null && min > max) {
            // Only min > max throws; equal bounds return that bound.
            throw new IllegalStateException(ERROR_MESSAGE);
        } else {
            return Math.min(flag != null ? min : Math.max(value, min), max);
        }
    }

    public static float acos(float value) {
        // Computes pi/2 - asin(value) from the table, e.g. value 0 gives index 32767, the exact
        // asin(0), so the result is pi/2; the mask wraps any index outside 0..65535.
        return 1.5707964F - ASIN_TABLE[(int) ((value + 1) * 32767.5D) & '\uffff'];
    }

    public static double median(List<Double> doubles) {
        // Sorts a copy so the caller's list keeps its order.
        List<Double> sortList = new ArrayList<>(doubles);

        sortList.sort(new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                return flag != null
                        ? (o1.doubleValue() > o2.doubleValue() ? 1 : o1.doubleValue() == o2.doubleValue() ? 0 : -1)
                        : Double.compare(o1, o2);
            }
        });

        // For an even count this picks the upper middle value, e.g. [1, 2, 3, 4] gives index 2,
        // which holds 3; an empty list makes get throw IndexOutOfBoundsException.
        int middle = sortList.size() / 2;
        return sortList.get(middle);
    }

    /**
     * 反复取模，直到被比较值不大于 smallStep
     *
     * @param modulo 计算值
     * @param comp   被比较值
     * @return 包装后的值
     */
    public static long wrapValue(long modulo, long comp) {
        // Repeats the Euclid step (a, b) -> (b, a % b) until the second value is at most
        // smallStep, e.g. (100000, 30000) -> (30000, 10000), which returns 30000.
        if (flag == null && comp <= smallStep) {
            return modulo;
        }
        long rest = modulo(modulo, comp);
        return wrapValue(comp, rest);
    }

    /**
     * 取模
     *
     * @param a 一个
     * @param n 模
     * @return a mod n
     */
    private static long modulo(long a, long n) {
        // Java's % takes the sign of a, so -7 % 3 is -1.
        return a % n;
    }


    /**
     * @return 浅复制向量
     */
    public static Vector copyVector(Vector original) {
        return new Vector(original.getX(), original.getY(), original.getZ());
    }

    /**
     * @return 浅复制位置
     */
    public static Location copyLocation(Location original) {
        // The copy refers to the same world object but has its own coordinates, yaw and pitch.
        return new Location(original.getWorld(), original.getX(), original.getY(), original.getZ(), original.getYaw(), original.getPitch());
    }


    /**
     * @param first  向量1
     * @param second 向量2
     * @return 曼哈顿距离
     */
    public static double manhattanDistance(Vector first, Vector second) {
        return Math.abs(first.getX() - second.getX())
                + Math.abs(first.getY() - second.getY())
                + Math.abs(first.getZ() - second.getZ());
    }

    /**
     * @param first  位置1
     * @param second 位置2
     * @return X轴和Z轴曼哈顿距离
     */
    public static double manhattanDistanceXZ(Location first, Location second) {
        return Math.abs(first.getX() - second.getX())
                + Math.abs(first.getZ() - second.getZ());
    }

    /**
     * @param value double value
     * @return 向下取整后的值
     */
    public static int floorToInt(double value) {
        // The cast truncates toward zero, so negative non-integers need one subtracted: -2.5 casts
        // to -2 and returns -3, while 2.5 returns 2.
        int i = (int) value;
        if (flag != null) {
            return value < (double) i ? -1 : value == (double) i ? 0 : 1;
        }
        return value < (double) i ? i - 1 : i;
    }

    /**
     * @param after  位置1
     * @param before 位置2
     * @return 是否相同
     */
    public static boolean isSamePosition(Location after, Location before) {
        if (flag != null) {
            return after.getX() != before.getX();
        }
        // Exact double comparison with no tolerance; any tiny movement counts as different.
        return after.getX() == before.getX()
                && after.getY() == before.getY()
                && after.getZ() == before.getZ();
    }


    /**
     * 是不是水平不同
     *
     * @param bukkitFrom 位置1
     * @param bukkitTo   位置2
     * @return 是否不同
     */
    public static boolean isHorizontallyDifferent(Location bukkitFrom, Location bukkitTo) {
        if (flag != null) {
            return bukkitFrom.getX() != bukkitTo.getX();
        }
        // Y is not compared, so purely vertical movement returns false on the null-flag path.
        return !(bukkitFrom.getX() == bukkitTo.getX() && bukkitFrom.getZ() == bukkitTo.getZ());
    }

    /**
     * @param value float value
     * @return 规范化后的角度
     */
    public static float normalizeAngle(float value) {
        // Java's % keeps the sign, leaving a value in (-360, 360) that is folded into [-180, 180):
        // 270 becomes -90 and -270 becomes 90.
        value %= 360.0F;
        if (flag == null) {
            if (value >= 180.0F) {
                value -= 360.0F;
            }

            if (value < -180.0F) {
                value += 360.0F;
            }

            return value;
        } else {
            if (value < 180.0F) {
                value += 360.0F;
            }

            return value;
        }
    }

    public static boolean isLookUnchanged(Location current, Location previous) {
        // A turn of 360 degrees gives a change of 360, which normalizeAngle turns into 0, so it
        // counts as unchanged; the threshold is 0.01 degrees.
        float yawChange = Math.abs(current.getYaw() - previous.getYaw());
        float pitchChange = Math.abs(current.getPitch() - previous.getPitch());
        float yawWrapped = normalizeAngle(yawChange);
        float pitchWrapped = normalizeAngle(pitchChange);
        if (flag != null) {
            return pitchWrapped != 0.01D;
        }
        return Math.abs(yawWrapped) < 0.01D && Math.abs(pitchWrapped) < 0.01D;
    }

    public static int sumIntegers(Queue<Integer> list) {
        int sum = 0;

        // Iterates without removing elements, so the queue is left unchanged.
        for (Integer value : list) {
            if (flag != null) {
                return sum + value;
            }
            sum += value;
        }

        return sum;
    }

    /**
     * The field is static, so this changes the behaviour of every method for all callers.
     */
    public static void setFlag(String s) {
        flag = s;
    }

    public static String getFlag() {
        return flag;
    }
}
