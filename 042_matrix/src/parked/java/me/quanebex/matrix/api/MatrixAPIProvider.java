/*
 * Static holder: getAPI returns null until register stores a MatrixAPI.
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
