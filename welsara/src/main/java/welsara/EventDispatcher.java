package welsara;

/**
 * Passes punishments and messages on to the other servers that share the database.
 */
final class EventDispatcher {
    static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public void dispatch(Platform plugin, Punishment punishment) {
        send(plugin, SyncChannel.BROADCAST, String.valueOf(punishment.getId()));
    }

    public void dispatchMessage(Platform plugin, String message, String permission) {
        send(plugin, SyncChannel.BROADCAST, (permission == null ? "" : permission) + ':' + message);
    }

    private void send(Platform plugin, SyncChannel channel, String message) {
        ConnectionHolder holder = (ConnectionHolder) plugin.getService(ConnectionHolder.class);
        if (!holder.isConnected()) {
            return;
        }
        PunishmentDatabase database = holder.openDatabase();
        try {
            database.send(channel, message);
        } finally {
            database.close();
        }
    }
}
