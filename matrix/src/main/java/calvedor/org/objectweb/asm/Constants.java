package calvedor.org.objectweb.asm;

/**
 * Checks shared by the library's visitors.
 */
final class Constants {
    private Constants() {
    }

    /**
     * The experimental API version is open only to the library's own visitors.
     */
    static void checkAsm8Experimental(Object caller) {
        String owner = caller.getClass().getName();
        if (!owner.startsWith("calvedor.org.objectweb.asm.")) {
            throw new IllegalStateException("The experimental API is not open to " + owner);
        }
    }
}
