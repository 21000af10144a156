package welsara;

final class WelsaRaHolder {
    static Platform plugin;

    private WelsaRaHolder() {
    }
}
