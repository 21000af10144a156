/*
 * Holds one process-wide MatrixAPI instance that register sets and getAPI returns; it is null
 * until register is called.
 */
package me.quanebex.matrix.api;

public class MatrixAPIProvider {
    private static MatrixAPI api = null;

    public static void register(MatrixAPI api) {
        MatrixAPIProvider.api = api;
    }

    public static MatrixAPI getAPI() {
        return api;
    }
}
