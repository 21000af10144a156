package me.quanebex.matrix.api;

/**
 * The api instance provider
 **/
public class MatrixAPIProvider {
    /**
     * One shared instance; a later register call replaces the earlier one.
     */
    private static MatrixAPI api = null;

    public static void register(MatrixAPI api) {
        MatrixAPIProvider.api = api;
    }

    /** Get the api, null until one has been registered **/
    public static MatrixAPI getAPI() {
        return api;
    }
}
