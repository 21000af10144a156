package matrix;

/**
 * An item kept in a registry.
 */
public interface RegistryItem {
}
