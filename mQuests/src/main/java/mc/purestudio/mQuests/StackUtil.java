package mc.purestudio.mQuests;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StackUtil {

    /**
     * A copy of the stack whose head shows the skin of the named player. A stack that is no head is copied as it is.
     */
    public static ItemStack setSkullOwner (ItemStack stack, String owner) {
        ItemStack skull = stack.clone();
        ItemMeta meta = skull.getItemMeta();
        if (meta instanceof SkullMeta) {
            ((SkullMeta) meta).setOwner(owner);
            skull.setItemMeta(meta);
        }
        return skull;
    }
}
