package me.quanebex.matrix;

/**
 * A marker string the API events set when they are built.
 */
public class MatrixUtils {
    private static String marker;

    public static String getMarker() {
        return marker;
    }

    public static void setMarker(String marker) {
        MatrixUtils.marker = marker;
    }
}
