package welsara;

import java.io.Closeable;
import java.io.IOException;

final class Closeables {

    private Closeables() {
    }

    // Closes the resource; a failure while closing is added to the one already thrown
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (cause == null) {
                throw new IllegalStateException(e);
            }
            cause.addSuppressed(e);
        }
    }
}
