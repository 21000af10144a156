package matrix;

/**
 * The scope a state is bound to.
 */
public interface Scope {
}
