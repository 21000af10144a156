package welsara;

/**
 * Thrown after a call that never returns, where the compiled code needs a statement that ends.
 */
final class UnreachableException extends RuntimeException {
}
