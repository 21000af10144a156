// Stand-in for the Bukkit API (org.bukkit.util.NumberConversions): number helpers.
package org.bukkit.util;

public final class NumberConversions {
    private NumberConversions() {
    }

    public static int floor(double num) {
        return (int) Math.floor(num);
    }

    public static int ceil(double num) {
        return (int) Math.ceil(num);
    }

    public static double square(double num) {
        return num * num;
    }

    public static boolean isFinite(double d) {
        return Math.abs(d) <= Double.MAX_VALUE;
    }
}
