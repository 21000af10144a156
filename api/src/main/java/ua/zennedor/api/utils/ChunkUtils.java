/*
 * Unloads a chunk without saving it. Reflection walks from the CraftWorld to its server world and
 * chunk provider, fetches the server chunk at the Bukkit chunk's X and Z, and sets its mustSave
 * field to false. It then asks Bukkit to unload the chunk with saving off. The static block
 * resolves the fields and the method once.
 */
package ua.zennedor.api.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Chunk;

public class ChunkUtils {

    private static Field worldServerField;
    private static Field chunkProviderServerField;
    private static Field mustSaveField;
    private static Method getOrCreateChunk;

    static {
        try {
            Class craftWorld = ReflectionHelper.getCraftClass("CraftWorld");
            Class worldServer = ReflectionHelper.getNMSClass("WorldServer");
            Class chunkProviderServer = ReflectionHelper.getNMSClass("ChunkProviderServer");
            Class serverChunk = ReflectionHelper.getNMSClass("Chunk");
            worldServerField = craftWorld.getDeclaredField("world");
            // The world field is declared rather than public, so it must be made accessible before
            // get.
            worldServerField.setAccessible(true);
            chunkProviderServerField = worldServer.getField("chunkProviderServer");
            mustSaveField = serverChunk.getField("mustSave");
            getOrCreateChunk = chunkProviderServer.getMethod("getOrCreateChunk", int.class, int.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void modifyChunkMustSave(Chunk chunk) throws Exception {
        // A reflection chain from the world to the server world, then the chunk provider, then
        // getOrCreateChunk(x, z); mustSave on the result is set to false.
        mustSaveField.set(getOrCreateChunk.invoke(chunkProviderServerField.get(worldServerField.get(chunk.getWorld())), chunk.getX(), chunk.getZ()), false);
    }

    public static void unloadChunkWithoutSave(Chunk chunk) {
        try {
            modifyChunkMustSave(chunk);
            // Reached only if the reflection step did not throw; the Bukkit call is unload(save,
            // safe) with both false.
            chunk.unload(false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
