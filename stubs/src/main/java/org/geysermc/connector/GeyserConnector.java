// Stand-in for Geyser's connector (org.geysermc.connector.GeyserConnector): the bridge that lets Bedrock clients join a
// Java server, with a session per Bedrock player. No Bedrock client connects to the stand-in server, so it holds none.
package org.geysermc.connector;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.geysermc.connector.network.session.GeyserSession;

public class GeyserConnector {
    private static final GeyserConnector INSTANCE = new GeyserConnector();

    private final Map<UUID, GeyserSession> sessions = new ConcurrentHashMap<>();

    public static GeyserConnector getInstance() {
        return INSTANCE;
    }

    public GeyserSession getPlayerByUuid(UUID uuid) {
        return sessions.get(uuid);
    }
}
