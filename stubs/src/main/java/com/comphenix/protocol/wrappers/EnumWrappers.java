// Stand-in for ProtocolLib (com.comphenix.protocol.wrappers.EnumWrappers): the game's enums that packet fields hold,
// under ProtocolLib's own names.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    /** What a client-command packet asks of the server. */
    public enum ClientCommand {
        OPEN_INVENTORY_ACHIEVEMENT
    }

    /** What a player does to an entity in a use-entity packet. */
    public enum EntityUseAction {
        ATTACK, INTERACT, INTERACT_AT
    }

    /** An equipment slot of an entity, in the order of Bukkit's EquipmentSlot. */
    public enum ItemSlot {
        MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
    }

    /** A game mode as the tab list packet carries it. */
    public enum NativeGameMode {
        SURVIVAL
    }

    /** What an entity-action packet tells of the player. */
    public enum PlayerAction {
        START_FALL_FLYING
    }

    /** What a block-dig packet does. */
    public enum PlayerDigType {
        ABORT_DESTROY_BLOCK, START_DESTROY_BLOCK, STOP_DESTROY_BLOCK
    }

    /** What a tab list packet does with its entries. */
    public enum PlayerInfoAction {
        ADD_PLAYER, REMOVE_PLAYER
    }

    /** What a scoreboard score packet does with its score. */
    public enum ScoreboardAction {
        CHANGE, REMOVE
    }
}
