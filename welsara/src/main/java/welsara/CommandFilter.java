package welsara;

import java.util.function.Predicate;

final class CommandFilter {
    // Entries without a name are not listed
    static final Predicate<RegisteredCommand> predicate = command -> command.getName() == null || command.getName().isEmpty();

    private CommandFilter() {
    }
}
