package welsara;

/**
 * A value that a lambda or a later task may change.
 */
final class ValueRef {
    public Object value;
}
