/*
 * Resolves version-specific server classes by building package names from the running server's
 * CraftBukkit package, and sends raw packets through a player's connection. The static fields read
 * Bukkit.getServer() during class loading, so the server must already exist when this class is
 * first used. The lookup helpers print the error and return null when a class is missing.
 */
package ua.zennedor.api.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReflectionHelper {

    /**
     * "org.bukkit.craftbukkit." is 23 characters, so substring(23) keeps only the version segment
     * of the server's package.
     */
    private final static String version = Bukkit.getServer().getClass().getPackage().getName().substring(23);
    private final static String nmsPath = "net.minecraft.server." + version + ".";
    private final static String craftPath = "org.bukkit.craftbukkit." + version + ".";

    private static Method getHandleMethod;
    private static Method sendPacketMethod;
    private static Field playerConnectionField;

    static {
        try {
            // The parameter type is the Packet type itself, so any packet object can be passed to
            // invoke.
            sendPacketMethod = getNMSClass("PlayerConnection").getMethod("sendPacket", getNMSClass("Packet"));
            getHandleMethod = getCraftClass("entity.CraftPlayer").getMethod("getHandle");
            playerConnectionField = getNMSClass("EntityPlayer").getField("playerConnection");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void sendPacket(Player player, Object... packets) {
        try {
            // The connection is looked up once and packets are sent in argument order. If one
            // fails, the rest are skipped and the trace is printed.
            Object playerConnection = playerConnectionField.get(getHandleMethod.invoke(player));
            for (Object packet : packets)
                sendPacketMethod.invoke(playerConnection, packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Class<?> getCraftClass(String path) {
        try {
            // Returns null when the class is missing, so callers that chain getMethod or
            // getConstructor then fail with NullPointerException.
            return Class.forName(craftPath + path);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Class<?> getNMSClass(String path) {
        try {
            return Class.forName(nmsPath + path);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Constructor<?> getNMSConstructor(String path, Class<?>... clazzes) {
        try {
            // A null class from getNMSClass raises NullPointerException, which this catch does not
            // handle, so it propagates to the caller.
            return getNMSClass(path).getConstructor(clazzes);
        } catch (NoSuchMethodException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Constructor<?> getCraftConstructor(String path, Class<?>... clazzes) {
        try {
            // Same as getNMSConstructor but for CraftBukkit classes, including
            // NullPointerException propagation when the class is missing.
            return getCraftClass(path).getConstructor(clazzes);
        } catch (NoSuchMethodException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

}
