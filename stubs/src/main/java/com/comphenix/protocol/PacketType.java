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
            public static final PacketType CHAT = client("CHAT");
            public static final PacketType FLYING = client("FLYING");
            public static final PacketType LOOK = client("LOOK");
            public static final PacketType POSITION = client("POSITION");
            public static final PacketType POSITION_LOOK = client("POSITION_LOOK");

            private Client() {
            }

            private static PacketType client(String name) {
                return new PacketType(Sender.CLIENT, name);
            }
        }

        /** Packets the server sends. */
        public static final class Server {
            public static final PacketType POSITION = server("POSITION");
            public static final PacketType SCOREBOARD_DISPLAY_OBJECTIVE = server("SCOREBOARD_DISPLAY_OBJECTIVE");
            public static final PacketType SCOREBOARD_OBJECTIVE = server("SCOREBOARD_OBJECTIVE");
            public static final PacketType SCOREBOARD_SCORE = server("SCOREBOARD_SCORE");
            public static final PacketType SCOREBOARD_TEAM = server("SCOREBOARD_TEAM");

            private Server() {
            }

            private static PacketType server(String name) {
                return new PacketType(Sender.SERVER, name);
            }
        }
    }
}
