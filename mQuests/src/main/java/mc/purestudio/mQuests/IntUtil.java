package mc.purestudio.mQuests;

public class IntUtil {

    /**
     * Whether the text is a whole number, as config values that may be a number or a name are told apart.
     */
    public static boolean isInt (String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
