package matrix;

/**
 * A request ready to be sent.
 */
public interface OutgoingRequest {
}
