package welsara;

final class ServerNames {

    private ServerNames() {
    }

    // The server the sender is on; the default scope where it has none
    public static String of(PlatformSender sender) {
        String server = sender.getServerName();
        if (server != null) {
            return server;
        }
        return ((ConfigService) Plugins.instance.getPlugin().getService(ConfigService.class)).getSettings().getDefaultScope();
    }
}
