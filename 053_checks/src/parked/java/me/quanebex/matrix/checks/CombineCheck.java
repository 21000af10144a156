/*
 * Builds combination rules from the "modules.combine" config section and raises one combined flag
 * when every check named in a rule has reported within that rule's time window. The constructor
 * loads the rules once. After that, onCheck receives each check report, timestamps the matching
 * entry in every rule, and flags and resets any rule whose entries are all recent.
 */
package me.quanebex.matrix.checks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import me.quanebex.matrix.thirdparty.org.simpleyaml.configuration.ConfigurationSection;

@Deprecated
public class CombineCheck extends Check {
    private Set<CombineRule> combineChecks;

    public CombineCheck(CheckData data) {
        super(data);
        setType(CheckType.COMBINE);
        loadCombineChecks();
    }

    /**
     * Each call builds a new set, so reloading drops all earlier timestamps. A missing section
     * leaves the set empty, and onCheck then never flags.
     */
    public void loadCombineChecks() {
        combineChecks = new HashSet<>();
        ConfigurationSection section = getConfig().getConfigurationSection("modules.combine");

        if (section == null)
            return;

        for (String key : section.getKeys(false)) {
            List<String> checks = section.getStringList(conditionKey(key));
            int timeLimit = section.getInt(timeKey(key));
            int VL = section.getInt(actionKey(key));
            List<TimedPacket2> checks2 = new ArrayList<>();
            // Entries start at time 0, so a rule cannot fire until each listed check has been
            // touched inside the window.
            checks.forEach(s -> checks2.add(new TimedPacket2(s, 0L)));
            CombineRule check = new CombineRule(key, timeLimit, checks2, VL);

            combineChecks.add(check);
        }
    }

    @Override
    public void onCheck(Check check, String type, String msg, int vl) {
        for (CombineRule c : combineChecks) {
            Optional<TimedPacket2> searchedCheck = c.find(type);

            if (searchedCheck.isPresent()) {
                searchedCheck.get().touch(TimeUtil2.currentTime());

                // The window is checked only when a listed check reports, and the flag uses the
                // rule's own "action" value as its weight.
                if (c.getChecks().stream().allMatch(cc -> TimeUtil2.currentTime() - cc.getTime() <= c.getTimeLimit())) {
                    flag("ka.cbn", failMessage(c.getName()), c.getVl());
                    c.reset();
                }
            }
        }
    }

    private static String failMessage(String rule) {
        return "(combine) failed " + rule + " check";
    }

    private static String conditionKey(String key) {
        return key + ".condition";
    }

    private static String timeKey(String key) {
        return key + ".time";
    }

    private static String actionKey(String key) {
        return key + ".action";
    }
}
