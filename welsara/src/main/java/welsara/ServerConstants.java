package welsara;

/**
 * Colours and fixed parts of the plugin's own status lines.
 */
final class ServerConstants {
    static final String PRIMARY = "\u00a77";
    static final String HIGHLIGHT = "\u00a7f";
    static final String SECONDARY = "\u00a78";
    static final String ERROR = "\u00a7c";
    static final String NOTICE = "\u00a7e";
    static final String TITLE = "\u00a76";
    static final String STYLE = "\u00a7o";
    static final String PREFIX = "\u00a77";
    static final String SUFFIX = "";
    static final String SEP = ": ";
    static final String MAX = "$MAX";
    static final String LENGTH = "$LENGTH";

    private ServerConstants() {
    }
}
