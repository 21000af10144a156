/*
 * Sets the collidesWithEntities field on a player's server-side object by reflection. The handle
 * method and the field are looked up once in the static block.
 */
package ua.zennedor.api.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class CollidesUtils {

    private static Method getHandleMethod;
    private static Field collidesField;

    static {
        try {
            getHandleMethod = ReflectionHelper.getCraftClass("entity.CraftPlayer").getMethod("getHandle");
            collidesField = ReflectionHelper.getNMSClass("EntityPlayer").getDeclaredField("collidesWithEntities");
            // The field is declared rather than public, so access must be enabled.
            collidesField.setAccessible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setCollidesWithEntities(Player player, boolean b) {
        try {
            // Failures, including failed static lookups, are only printed; the caller gets no
            // signal.
            collidesField.set(getHandleMethod.invoke(player), b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
