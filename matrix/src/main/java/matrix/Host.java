package matrix;

/**
 * A host that requests go to.
 */
public interface Host {
}
