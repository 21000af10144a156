package calvedor.org.objectweb.asm;

/**
 * A non-standard attribute of a class file element, passed on to a visitor.
 */
public class Attribute {
}
