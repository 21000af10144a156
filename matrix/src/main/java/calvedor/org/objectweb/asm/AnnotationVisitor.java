package calvedor.org.objectweb.asm;

/**
 * A visitor of an annotation, as a field visitor gives it back.
 */
public abstract class AnnotationVisitor {
}
