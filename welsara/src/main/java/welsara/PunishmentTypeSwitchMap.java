package welsara;

final class PunishmentTypeSwitchMap {
    static final int[] $SwitchMap$welsara$PunishmentType = new int[PunishmentType.values().length];

    static {
        $SwitchMap$welsara$PunishmentType[PunishmentType.BAN.ordinal()] = 1;
        $SwitchMap$welsara$PunishmentType[PunishmentType.GENERIC.ordinal()] = 2;
    }

    private PunishmentTypeSwitchMap() {
    }
}
