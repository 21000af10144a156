// Stand-in for Minecraft's item stack (net.minecraft.server.v1_12_R1.ItemStack): the server's copy of a Bukkit stack.
// Its tag holds what the Bukkit meta does not handle; type, amount, damage and the rest of the meta ride along as a
// Bukkit stack that CraftItemStack joins with the tag again.
package net.minecraft.server.v1_12_R1;

public final class ItemStack {
    private final org.bukkit.inventory.ItemStack stack;
    private NBTTagCompound tag;

    public ItemStack(org.bukkit.inventory.ItemStack stack, NBTTagCompound tag) {
        this.stack = stack;
        this.tag = tag;
    }

    /** The stack without its tag. */
    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return stack.clone();
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
