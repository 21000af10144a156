package welsara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The address each player last joined from, by kind of notice.
 */
class PlayerDataStore extends Component {
    private final Map<String, String> hosts = new ConcurrentHashMap<>();

    PlayerDataStore(Platform plugin) {
        super(plugin);
    }

    public void store(String type, String name, String host) {
        this.hosts.put(type + ':' + name, host);
    }
}
