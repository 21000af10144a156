/*
 * Parses a decimal integer into an Optional, passing any format error to the given consumer and
 * returning empty instead of throwing.
 */
package me.quanebex.matrix;

import java.util.Optional;
import java.util.function.Consumer;

public
class NumberParser {

    public static Optional<Integer> parseInt(String string, Consumer<NumberFormatException> consumer) {
        try {
            return Optional.of(Integer.parseInt(string));
        }
        catch (NumberFormatException numberFormatException) {
            consumer.accept(numberFormatException);
            return Optional.empty();
        }
    }
}
