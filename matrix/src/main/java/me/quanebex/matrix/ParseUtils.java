/*
 * Parses text as an int. For null or invalid text it passes the exception to the handler and
 * returns an empty Optional.
 */
package me.quanebex.matrix;

import java.util.Optional;
import java.util.function.Consumer;

public class ParseUtils {

    public static Optional<Integer> parseOptionalInt(String str, Consumer<NumberFormatException> errorHandler) {
        try {
            return Optional.of(Integer.parseInt(str));
        }catch (NumberFormatException e) {
            errorHandler.accept(e);
            return Optional.empty();
        }
    }
}
