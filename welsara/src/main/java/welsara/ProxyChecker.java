package welsara;

/**
 * The third platform. Its API is not part of this build, so nothing here can run on it.
 */
final class ProxyChecker {
    static final ProxyChecker instance = new ProxyChecker();

    private ProxyChecker() {
    }

    public boolean isActive() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public PlayerInfo getPlayerInfo(Object event) {
        return (PlayerInfo) ErrorFactory.unsupported();
    }

    public String getTargetServerName(Object event) {
        return (String) ErrorFactory.unsupported();
    }

    public static void sendMessage(ProxyChecker checker, Object event, CharSequence message, boolean kick, int mask, Object marker) {
        ErrorFactory.unsupported();
    }
}
