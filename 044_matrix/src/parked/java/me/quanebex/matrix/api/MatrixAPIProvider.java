/*
 * Static holder: getAPI returns null until register runs, and each register call replaces the
 * earlier one.
 */
package me.quanebex.matrix.api;

public class MatrixAPIProvider {
    private static MatrixAPI api = null;

    public static MatrixAPI getAPI() {
        return api;
    }

    public static void register(MatrixAPI api) {
        MatrixAPIProvider.api = api;
    }
}
