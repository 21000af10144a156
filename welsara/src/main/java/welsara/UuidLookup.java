package welsara;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class UuidLookup {

    private UuidLookup() {
    }

    // The uuid a server in offline mode gives the name
    public static String offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
