// Stand-in for ProtocolLib (com.comphenix.protocol.PacketType): the packets of the play protocol that the code names.
package com.comphenix.protocol;

public class PacketType {
    private final Sender sender;
    private final String name;

    PacketType(Sender sender, String name) {
        this.sender = sender;
        this.name = name;
    }

    public Sender getSender() {
        return sender;
    }

    public boolean isClient() {
        return sender == Sender.CLIENT;
    }

    public boolean isServer() {
        return sender == Sender.SERVER;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Sender {
        CLIENT, SERVER
    }

    public static final class Play {
        private Play() {
        }

        /** Packets the client sends. */
        public static final class Client {
            public static final PacketType ABILITIES = client("ABILITIES");
            public static final PacketType ARM_ANIMATION = client("ARM_ANIMATION");
            public static final PacketType BLOCK_DIG = client("BLOCK_DIG");
            public static final PacketType BLOCK_PLACE = client("BLOCK_PLACE");
            public static final PacketType B_EDIT = client("B_EDIT");
            public static final PacketType CHAT = client("CHAT");
            public static final PacketType CLIENT_COMMAND = client("CLIENT_COMMAND");
            public static final PacketType CLOSE_WINDOW = client("CLOSE_WINDOW");
            public static final PacketType CUSTOM_PAYLOAD = client("CUSTOM_PAYLOAD");
            public static final PacketType ENTITY_ACTION = client("ENTITY_ACTION");
            public static final PacketType FLYING = client("FLYING");
            public static final PacketType GROUND = client("GROUND");
            public static final PacketType HELD_ITEM_SLOT = client("HELD_ITEM_SLOT");
            public static final PacketType KEEP_ALIVE = client("KEEP_ALIVE");
            public static final PacketType LOOK = client("LOOK");
            public static final PacketType POSITION = client("POSITION");
            public static final PacketType POSITION_LOOK = client("POSITION_LOOK");
            public static final PacketType SETTINGS = client("SETTINGS");
            public static final PacketType TELEPORT_ACCEPT = client("TELEPORT_ACCEPT");
            public static final PacketType TRANSACTION = client("TRANSACTION");
            public static final PacketType USE_ENTITY = client("USE_ENTITY");
            public static final PacketType USE_ITEM = client("USE_ITEM");
            public static final PacketType VEHICLE_MOVE = client("VEHICLE_MOVE");
            public static final PacketType WINDOW_CLICK = client("WINDOW_CLICK");

            private Client() {
            }

            private static PacketType client(String name) {
                return new PacketType(Sender.CLIENT, name);
            }
        }

        /** Packets the server sends. */
        public static final class Server {
            public static final PacketType ANIMATION = server("ANIMATION");
            public static final PacketType BLOCK_CHANGE = server("BLOCK_CHANGE");
            public static final PacketType CLOSE_WINDOW = server("CLOSE_WINDOW");
            public static final PacketType ENTITY_DESTROY = server("ENTITY_DESTROY");
            public static final PacketType ENTITY_EFFECT = server("ENTITY_EFFECT");
            public static final PacketType ENTITY_EQUIPMENT = server("ENTITY_EQUIPMENT");
            public static final PacketType ENTITY_HEAD_ROTATION = server("ENTITY_HEAD_ROTATION");
            public static final PacketType ENTITY_LOOK = server("ENTITY_LOOK");
            public static final PacketType ENTITY_METADATA = server("ENTITY_METADATA");
            public static final PacketType ENTITY_STATUS = server("ENTITY_STATUS");
            public static final PacketType ENTITY_TELEPORT = server("ENTITY_TELEPORT");
            public static final PacketType ENTITY_VELOCITY = server("ENTITY_VELOCITY");
            public static final PacketType EXPLOSION = server("EXPLOSION");
            public static final PacketType KEEP_ALIVE = server("KEEP_ALIVE");
            public static final PacketType MULTI_BLOCK_CHANGE = server("MULTI_BLOCK_CHANGE");
            public static final PacketType NAMED_ENTITY_SPAWN = server("NAMED_ENTITY_SPAWN");
            public static final PacketType NAMED_SOUND_EFFECT = server("NAMED_SOUND_EFFECT");
            public static final PacketType OPEN_WINDOW = server("OPEN_WINDOW");
            public static final PacketType PLAYER_INFO = server("PLAYER_INFO");
            public static final PacketType POSITION = server("POSITION");
            public static final PacketType REL_ENTITY_MOVE = server("REL_ENTITY_MOVE");
            public static final PacketType REL_ENTITY_MOVE_LOOK = server("REL_ENTITY_MOVE_LOOK");
            public static final PacketType REMOVE_ENTITY_EFFECT = server("REMOVE_ENTITY_EFFECT");
            public static final PacketType SCOREBOARD_DISPLAY_OBJECTIVE = server("SCOREBOARD_DISPLAY_OBJECTIVE");
            public static final PacketType SCOREBOARD_OBJECTIVE = server("SCOREBOARD_OBJECTIVE");
            public static final PacketType SCOREBOARD_SCORE = server("SCOREBOARD_SCORE");
            public static final PacketType SCOREBOARD_TEAM = server("SCOREBOARD_TEAM");
            public static final PacketType TRANSACTION = server("TRANSACTION");
            public static final PacketType WINDOW_DATA = server("WINDOW_DATA");
            public static final PacketType WINDOW_ITEMS = server("WINDOW_ITEMS");

            private Server() {
            }

            private static PacketType server(String name) {
                return new PacketType(Sender.SERVER, name);
            }
        }
    }
}
