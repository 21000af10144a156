// Stand-in for the Velocity proxy's player (com.velocitypowered.api.proxy.Player): a player connected to the proxy.
package com.velocitypowered.api.proxy;

import java.util.UUID;

public interface Player {
    UUID getUniqueId();
}
