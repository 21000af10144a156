package welsara;

/**
 * Where a message or a punishment applies: a name, the permission that limits it (or none),
 * and, for the database target, its punishment counts.
 */
final class Target {
    private final String name;
    private final String scope;
    private final PunishmentStats stats;

    Target(String name, String scope, PunishmentStats stats) {
        this.name = name;
        this.scope = scope;
        this.stats = stats;
    }

    public String getName() {
        return this.name;
    }

    public String getScope() {
        return this.scope;
    }

    public PunishmentStats getStats() {
        return this.stats;
    }
}
