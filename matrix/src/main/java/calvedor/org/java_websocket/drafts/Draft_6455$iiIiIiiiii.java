package calvedor.org.java_websocket.drafts;

/**
 * The string helper of the build that the plug-in's classes call under this library's name. The
 * payloads are empty here, so it gives the placeholder of the id it is called with.
 */
public final class Draft_6455$iiIiIiiiii {
    private Draft_6455$iiIiIiiiii() {
    }

    public static String ____(String encoded, int id) {
        return "$" + id;
    }
}
