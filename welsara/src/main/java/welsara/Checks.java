package welsara;

/**
 * Null and equality checks used by the compiled helpers.
 */
final class Checks {

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        checkNotNullValue(value, expression);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        checkNotNullValue(value, expression);
    }

    public static void checkValueNotNull(Object value, String expression) {
        checkNotNullValue(value, expression);
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
    }

    public static void notNull(Object value, String expression) {
        checkNotNullValue(value, expression);
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new AssertionError();
        }
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException(name);
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }

    public static String concat(String text, Object other) {
        return text + other;
    }
}
