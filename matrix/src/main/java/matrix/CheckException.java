package matrix;

/**
 * A check could not be carried out.
 */
public class CheckException extends Exception {
}
