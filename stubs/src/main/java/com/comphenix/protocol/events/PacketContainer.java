// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketContainer): a packet's type and its fields, kept per
// field type in the order the game's packet declares them.
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

public class PacketContainer {
    private final PacketType type;
    private final Map<String, List<Object>> fields = new LinkedHashMap<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    private <T> StructureModifier<T> fields(String kind, T defaultValue) {
        return new StructureModifier<>(fields.computeIfAbsent(kind, k -> new ArrayList<>()), defaultValue);
    }

    public StructureModifier<Boolean> getBooleans() {
        return fields("booleans", false);
    }

    public StructureModifier<EnumWrappers.ClientCommand> getClientCommands() {
        return fields("clientCommands", null);
    }

    public StructureModifier<Double> getDoubles() {
        return fields("doubles", 0.0);
    }

    public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions() {
        return fields("entityUseActions", null);
    }

    /** The float fields, as getFloats gives them. */
    public StructureModifier<Float> getFloat() {
        return getFloats();
    }

    public StructureModifier<Float> getFloats() {
        return fields("floats", 0f);
    }

    public StructureModifier<Integer> getIntegers() {
        return fields("integers", 0);
    }

    public StructureModifier<EnumWrappers.PlayerAction> getPlayerActions() {
        return fields("playerActions", null);
    }

    public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes() {
        return fields("playerDigTypes", null);
    }

    public StructureModifier<EnumWrappers.ScoreboardAction> getScoreboardActions() {
        return fields("scoreboardActions", null);
    }

    public StructureModifier<Short> getShorts() {
        return fields("shorts", (short) 0);
    }

    /** The fields of a type that has no getter of its own, kept under the type's simple name. */
    public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
        return fields(fieldType.getSimpleName(), null);
    }

    public StructureModifier<String> getStrings() {
        return fields("strings", null);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.name());
        fields.forEach((kind, values) -> {
            if (!values.isEmpty()) {
                text.append(' ').append(kind).append('=').append(values);
            }
        });
        return text.toString();
    }
}
