/*
 * A BaseCheck fixed to CheckType.VIOLATION, built either empty or from a CheckConfig whose data it
 * copies in through setData.
 */
package me.quanebex.matrix;

public class ViolationCheck extends BaseCheck {
    public ViolationCheck() {
        super(CheckType.VIOLATION);
    }

    public ViolationCheck(CheckConfig config) {
        super(CheckType.VIOLATION);

        // The config must be non-null, because getData is called on it directly.
        setData(config.getData());
    }

    public static String decode(String input) {
        int firstKey = 26;
        int secondKey = 102;

        char[] chars = new char[input.length()];
        // XORs 26 at the last index and 102 at the one before, repeating down to index 0.
        int index = chars.length - 1;
        for (; ; ) {
            try {
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ firstKey);
                if (index < 0) {
                    break;
                }
                chars[index] = (char) (input.charAt(index--) ^ secondKey);
            } catch (RuntimeException e) {
                throw rethrow(e);
            }
        }
        return new String(chars);
    }

    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
