/*
 * Holds one shared MatrixAPI instance; getAPI returns null until register is called.
 */
package me.quanebex.matrix.api;

public class MatrixAPIProvider {

    private static MatrixAPI api = null;

    public static MatrixAPI getAPI() {
        return api;
    }

    public static void register(MatrixAPI matrixAPI) {
        api = matrixAPI;
    }

}
