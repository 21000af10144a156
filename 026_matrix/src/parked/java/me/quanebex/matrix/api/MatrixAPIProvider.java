/*
 * Holds one static MatrixAPI reference, which getAPI returns as null until register sets it.
 */
package me.quanebex.matrix.api;

public class MatrixAPIProvider {
    private static MatrixAPI API = null;

    public static MatrixAPI getAPI() {
        return API;
    }

    public static void register(MatrixAPI api) {
        API = api;
    }
}
