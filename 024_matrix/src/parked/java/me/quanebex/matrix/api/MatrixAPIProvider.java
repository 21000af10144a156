/*
 * Holds one shared MatrixAPI; getAPI returns null until register runs, and later calls replace it.
 */
package me.quanebex.matrix.api;

public class MatrixAPIProvider {
    private static MatrixAPI api;

    static {
        api = null;
    }

    public static void register(MatrixAPI api) {
        MatrixAPIProvider.api = api;
    }

    public static MatrixAPI getAPI() {
        return MatrixAPIProvider.api;
    }
}
