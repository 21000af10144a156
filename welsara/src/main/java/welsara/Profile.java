package welsara;

import java.util.UUID;

final class Profile {
    private final String name;
    private final UUID uuid;

    Profile(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return this.name;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
