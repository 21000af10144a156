package matrix;

/**
 * The key a value is bound under.
 */
public interface BindingKey {
}
