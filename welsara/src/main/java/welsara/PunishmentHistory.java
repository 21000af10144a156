package welsara;

import java.util.List;

/**
 * A punishment template: a named ladder of steps for one kind of punishment.
 * Which step applies is given by how many punishments from it the player already has.
 */
final class PunishmentHistory {
    private final byte id;
    private final String name;
    private final PunishmentType type;
    private final List steps;
    private final HistoryEntry defaults;
    private final Target target;

    PunishmentHistory(byte id, String name, PunishmentType type, List steps, HistoryEntry defaults, Target target) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.steps = steps;
        this.defaults = defaults;
        this.target = target;
    }

    public byte getId() {
        return this.id;
    }

    public byte getCode() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public PunishmentType getType() {
        return this.type;
    }

    public List getSteps() {
        return this.steps;
    }

    // Past the last step, the last one applies again
    public HistoryEntry getStep(int index) {
        if (this.steps.isEmpty()) {
            return this.defaults;
        }
        return (HistoryEntry) this.steps.get(Math.max(0, Math.min(index, this.steps.size() - 1)));
    }

    public HistoryEntry getDefaults() {
        return this.defaults;
    }

    public Target getTarget() {
        return this.target;
    }
}
