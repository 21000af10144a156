package matrix;

/**
 * The metadata stream of a connection.
 */
public interface MetadataStream {
}
