package me.quanebex.matrix;

/**
 * Record that carries a numeric code and a text label. Also provides the decoder for the
 * XOR-encoded strings stored in constants.
 */
public class LabeledCode extends BaseRecord implements CodeLabelAccessor {

    /** When set, the accessors and the decoder fall back to their default results. */
    public static boolean fallbackFlag;

    /**
     * Decodes a string that was XOR-encoded with two alternating keys, walking from the last
     * character to the first.
     *
     * @param str Encoded string
     * @return Decoded string, or null when the runtime guard blocks decoding
     */
    public static String decryptString(String str) {
        // When the guard blocks decoding, every input, including the empty string, yields null
        // rather than text.
        if (RuntimeFlags.isInactive() || fallbackFlag) return null;
        char[] decrypted = new char[str.length()];
        int firstKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 1);
        int secondKey = 4 << 4 ^ 3;
        // Keys are assigned by distance from the end, not from the start: for length 3, index 2
        // uses firstKey, index 1 secondKey, index 0 firstKey.
        int i = decrypted.length - 1;
        while (i >= 0) {
            decrypted[i] = (char) (str.charAt(i) ^ firstKey);
            i--;
            // For odd lengths the first-key step consumes index 0. Without this exit, the second
            // step would read index -1 and throw.
            if (i < 0) break;
            decrypted[i] = (char) (str.charAt(i) ^ secondKey);
            i--;
        }
        return new String(decrypted);
    }

    /** Numeric code. */
    private short code;

    /** Text label. */
    private String label;

    public LabeledCode() {
        super();
    }

    @Override
    public void setCode(short code) {
        // If blocked, the call silently leaves the previous code in place.
        if (RuntimeFlags.isActive() && !fallbackFlag) {
            this.code = code;
        }
    }

    @Override
    public short getCode() {
        if (RuntimeFlags.isActive() && !fallbackFlag) {
            return code;
        }
        // While blocked, this fixed value is returned regardless of any stored code.
        return 12658;
    }

    @Override
    public String getLabel() {
        if (RuntimeFlags.isActive() && !fallbackFlag) {
            return label;
        }
        return null;
    }

    @Override
    public void setLabel(String label) {
        // If blocked, the label is silently dropped.
        if (!RuntimeFlags.isInactive() && !fallbackFlag) {
            this.label = label;
        }
    }
}
