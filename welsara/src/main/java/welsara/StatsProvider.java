package welsara;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Statement counts, and the listeners waiting for the other servers to answer a stats request.
 */
class StatsProvider extends Component {
    private final StatementCounters counters = new StatementCounters();
    private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    StatsProvider(Platform plugin) {
        super(plugin);
    }

    public StatementCounters getCounters() {
        return this.counters;
    }

    public void register(ResponseListener listener) {
        this.listeners.add(listener);
    }

    public void unregister(ResponseListener listener) {
        this.listeners.remove(listener);
    }
}
