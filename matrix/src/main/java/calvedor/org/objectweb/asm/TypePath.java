package calvedor.org.objectweb.asm;

/**
 * The path to a type argument, wildcard, array element or nested type inside a type annotation's
 * target, passed on to a visitor.
 */
public class TypePath {
}
