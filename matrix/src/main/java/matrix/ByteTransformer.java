/*
 * Declares a Pipeline stage mapping one byte array to another.
 */
package matrix;

public interface ByteTransformer extends Pipeline {

    byte[] transform(byte[] bytes) throws TransformException;



}
