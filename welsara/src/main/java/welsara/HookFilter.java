package welsara;

import java.util.ArrayList;
import java.util.List;

final class HookFilter {

    private HookFilter() {
    }

    // The components the plugin has running
    public static Component[] filter(Platform plugin) {
        List<Component> components = new ArrayList<>();
        for (Component component : plugin.getComponents()) {
            if (component != null) {
                components.add(component);
            }
        }
        return components.toArray(new Component[0]);
    }
}
