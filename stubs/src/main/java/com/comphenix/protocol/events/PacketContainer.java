// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketContainer): a packet's type and its fields, kept per
// field type in the order the game's packet declares them.
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import org.bukkit.inventory.ItemStack;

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

    public StructureModifier<Byte> getBytes() {
        return fields("bytes", (byte) 0);
    }

    public StructureModifier<EnumWrappers.ClientCommand> getClientCommands() {
        return fields("clientCommands", null);
    }

    public StructureModifier<WrappedDataWatcher> getDataWatcherModifier() {
        return fields("dataWatchers", null);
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

    public StructureModifier<int[]> getIntegerArrays() {
        return fields("integerArrays", null);
    }

    public StructureModifier<Integer> getIntegers() {
        return fields("integers", 0);
    }

    public StructureModifier<List<Integer>> getIntLists() {
        return fields("intLists", null);
    }

    public StructureModifier<ItemStack> getItemModifier() {
        return fields("items", null);
    }

    public StructureModifier<EnumWrappers.ItemSlot> getItemSlots() {
        return fields("itemSlots", null);
    }

    public StructureModifier<EnumWrappers.PlayerAction> getPlayerActions() {
        return fields("playerActions", null);
    }

    public StructureModifier<EnumWrappers.PlayerInfoAction> getPlayerInfoAction() {
        return fields("playerInfoActions", null);
    }

    public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists() {
        return fields("playerInfoDataLists", null);
    }

    public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes() {
        return fields("playerDigTypes", null);
    }

    public StructureModifier<EnumWrappers.ScoreboardAction> getScoreboardActions() {
        return fields("scoreboardActions", null);
    }

    public StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getSlotStackPairLists() {
        return fields("slotStackPairLists", null);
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

    public StructureModifier<UUID> getUUIDs() {
        return fields("uuids", null);
    }

    public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
        return fields("watchables", null);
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
