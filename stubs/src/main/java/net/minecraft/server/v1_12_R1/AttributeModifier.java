// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.AttributeModifier): a named amount
// added to an attribute; d() is the amount.
package net.minecraft.server.v1_12_R1;

public class AttributeModifier {
    private final String name;
    private final double amount;

    public AttributeModifier(String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    public double d() {
        return amount;
    }

    @Override
    public String toString() {
        return name + "=" + amount;
    }
}
