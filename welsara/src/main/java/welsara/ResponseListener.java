package welsara;

import java.util.List;

/**
 * Collects the answers of the other servers to one stats request.
 */
final class ResponseListener {
    private final WelsaRaCommand command;
    private final String id;
    private final List<KeyedRecord> result;

    ResponseListener(WelsaRaCommand command, String id, List<KeyedRecord> result) {
        this.command = command;
        this.id = id;
        this.result = result;
    }

    public List<KeyedRecord> getResult() {
        return this.result;
    }
}
