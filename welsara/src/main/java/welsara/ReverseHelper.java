/*
 * Reverses a caller's list in place after checking that it is not null, taking the check's message
 * from a static string array. The array is built once in the static initializer, before reverse
 * can be called, and reverse reads its sixth entry.
 */
package welsara;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ReverseHelper extends HelperBase {


    /**
     * Mutates the given list instead of returning a new one, so [1, 2, 3] becomes [3, 2, 1] and an
     * empty or one-element list is left as it is. A list that does not support set, such as an
     * unmodifiable one, makes Collections.reverse throw UnsupportedOperationException.
     */
    public static final void reverse(@NotNull List list) {
        Checks.checkParameterNotNull(list, strings[5]);
        Collections.reverse(list);
    }

    /**
     * Holds thirteen entries once class initialization ends, and index 5 is the one the null check
     * in reverse uses.
     */
    private static String[] strings;
    private static final String EMPTY_STRING = "";
    private static final String BANNER_RULE = "###########################################################";

    private static final String PLACEHOLDER_1 = "";

    private static final String PLACEHOLDER_2 = "";

    private static final String PLACEHOLDER_3 = "";

    private static final String PLACEHOLDER_4 = "";

    private static final String PLACEHOLDER_5 = "";

    private static final String PLACEHOLDER_6 = "";

    private static final String PLACEHOLDER_7 = "";
    private static final String BANNER_RULE_2 = "###########################################################";

    static {
        initStrings();
    }

    // Decodes the message strings once, when the class is loaded.
    private static final void initStrings() {
        // Each entry's position is the index callers read, so inserting or reordering entries
        // changes which message reverse reports.
        strings = new String[] {
                StringDecoder.decode(EMPTY_STRING, 283782100),
                StringDecoder.decode(EMPTY_STRING, -1948465617),
                StringDecoder.decode(EMPTY_STRING, -2011684568),
                StringDecoder.decode(EMPTY_STRING, 2126823820),
                StringDecoder.decode(EMPTY_STRING, 330727349),
                StringDecoder.decode(EMPTY_STRING, -1401584430),
                StringDecoder.decode(EMPTY_STRING, -588809821),
                StringDecoder.decode(EMPTY_STRING, -1520844111),
                StringDecoder.decode(EMPTY_STRING, 814712229),
                StringDecoder.decode(EMPTY_STRING, -1284819602),
                StringDecoder.decode(EMPTY_STRING, -2108146871),
                StringDecoder.decode(EMPTY_STRING, -1440519673),
                StringDecoder.decode(EMPTY_STRING, 1693877327)
        };
    }

}
