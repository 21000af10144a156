package welsara;

final class SenderHelper {

    private SenderHelper() {
    }

    // Players by their uuid, the console by its name
    public static String getDisplayId(PlatformSender sender) {
        return sender.isPlayer() ? sender.getUuid() : sender.getName();
    }
}
