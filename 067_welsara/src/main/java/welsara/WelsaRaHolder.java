package welsara;

final class WelsaRaHolder {
    static Plugin2 plugin;

    private WelsaRaHolder() {
    }
}
