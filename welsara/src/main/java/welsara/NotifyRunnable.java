package welsara;

/**
 * Records that a player was seen under a name, with his uuid.
 */
final class NotifyRunnable implements Runnable {
    private final Platform plugin;
    private final String name;
    private final String uuid;
    private final String address;

    NotifyRunnable(Platform plugin, String name, String uuid, String address) {
        this.plugin = plugin;
        this.name = name;
        this.uuid = uuid;
        this.address = address;
    }

    @Override
    public void run() {
        if (this.name == null || this.uuid == null) {
            return;
        }
        PunishmentDatabase database = ((ConnectionHolder) this.plugin.getService(ConnectionHolder.class)).openDatabase();
        try {
            database.saveName(this.name, this.uuid, this.address, this.address == null);
        } finally {
            database.close();
        }
    }
}
