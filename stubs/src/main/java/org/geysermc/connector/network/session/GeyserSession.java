// Stand-in for Geyser's session (org.geysermc.connector.network.session.GeyserSession): one Bedrock player's connection.
package org.geysermc.connector.network.session;

public class GeyserSession {
}
