package me.quanebex.matrix;

/**
 * The client versions, oldest first, with the first protocol number of each.
 */
public enum ProtocolVersion {
    V1_8_X(47),
    V1_9_X(107),
    V1_10_X(210),
    V1_11_X(315),
    V1_12_X(335),
    V1_13_X(393),
    V1_14_X(477),
    V1_15_X(573),
    V1_16_X(735),
    V1_17_X(755),
    V1_18_X(757);

    private final int protocolId;

    ProtocolVersion(int protocolId) {
        this.protocolId = protocolId;
    }

    public int getProtocolId() {
        return protocolId;
    }

    /** The version a protocol number belongs to: the newest whose first number is not above it. */
    public static ProtocolVersion fromProtocol(int protocol) {
        ProtocolVersion version = V1_8_X;
        for (ProtocolVersion candidate : values()) {
            if (candidate.protocolId <= protocol) {
                version = candidate;
            }
        }
        return version;
    }
}
