package welsara;

/**
 * A cooldown between two punishments, for the holders of a permission.
 */
final class PunishmentEntry {
    private final String permission;
    private final long cooldown;

    PunishmentEntry(String permission, long cooldown) {
        this.permission = permission;
        this.cooldown = cooldown;
    }

    public String getPermission() {
        return this.permission;
    }

    public long getCooldown() {
        return this.cooldown;
    }

    @Override
    public String toString() {
        return this.permission + '=' + this.cooldown;
    }
}
