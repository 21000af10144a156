/*
 * Sets the NoAI tag on an entity through reflection over server internals. The static block
 * resolves the handle method, the tag compound constructor and the entity's tag methods once.
 * disableAI takes the server entity and invokes one of its methods with a compound, sets NoAI to 1
 * on that compound, then invokes a second method with the same compound.
 */
package ua.zennedor.api.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

public class AIUtils {

    private static Constructor<?> nbtTagCompound;
    private static Method getHandle;
    private static Method getNBTTag;
    private static Method setInt;
    private static Method saveNBT;
    private static Method loadNBT;

    static {
        try {
            Class<?> craftEntity = ReflectionHelper.getCraftClass("entity.CraftEntity");
            Class<?> nmsEntity = ReflectionHelper.getNMSClass("Entity");
            Class<?> nbtTag = ReflectionHelper.getNMSClass("NBTTagCompound");
            nbtTagCompound = nbtTag.getConstructor();
            getHandle = craftEntity.getMethod("getHandle");
            getNBTTag = nmsEntity.getMethod("getNBTTag");
            setInt = nbtTag.getMethod("setInt", String.class, int.class);
            saveNBT = nmsEntity.getMethod("c", nbtTag);
            loadNBT = nmsEntity.getMethod("f", nbtTag);
        } catch (Exception ex) {
            // If any lookup fails, later fields stay null. disableAI then fails inside its own try
            // block and only prints a stack trace.
            ex.printStackTrace();
        }
    }

    public static void disableAI(Entity entity) {
        try {
            Object nmsEnt = getHandle.invoke(entity);
            Object tag = getNBTTag.invoke(nmsEnt);
            // Falls back to a new empty compound when the entity returns none.
            if (tag == null) tag = nbtTagCompound.newInstance();
            saveNBT.invoke(nmsEnt, tag);
            setInt.invoke(tag, "NoAI", 1);
            // The same compound object passes through both calls, so the NoAI value set between
            // them is what the second call receives.
            loadNBT.invoke(nmsEnt, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
