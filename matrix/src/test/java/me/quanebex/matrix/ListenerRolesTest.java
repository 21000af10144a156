package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.event.EventPriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The listeners that share CheckListener's role: what each adds to it, once, on the running plug-in.
 */
class ListenerRolesTest {
    @TempDir
    File folder;
    CraftServer server;

    @BeforeEach
    void start() {
        server = CraftServer.start(folder);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The free version (no licence: CheckListener.enabled stays false) lets at most 75 players on. */
    @Test
    void theFreeVersionLetsSeventyFivePlayersOn() {
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 75; i++) {
            lines.add("@join P" + i);
        }
        lines.add("op P1");
        lines.add("@join Late");
        List<String> out = server.console().run(lines.toArray(new String[0]));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[kick P")), out::toString);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[kick Late]") && line.contains("up to 75 people")), out::toString);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to P1] ") && line.contains("reached 75 people online")), out::toString);
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[to P2] ") && line.contains("reached 75 people online")), out::toString);
    }

    /** The same for CheckEventListener. */
    @Test
    void checkEventListenerTakesAPriorityForAMethodThatIsNoHandler() {
        Config.eventPriorities = new HashMap<>();
        Config.eventPriorities.put("VehicleExitEvent", EventPriority.HIGH);
        assertDoesNotThrow(() -> new CheckEventListener());
    }

    /** A priority set for the vehicle exit, whose method in CheckListener is no handler, leaves it to be built. */
    @Test
    void checkListenerTakesAPriorityForAMethodThatIsNoHandler() {
        Config.eventPriorities = new HashMap<>();
        Config.eventPriorities.put("VehicleExitEvent", EventPriority.HIGH);
        assertDoesNotThrow(() -> new CheckListener());
    }

    /** The same for CheckEventListener. */
    @Test
    void checkEventListenerTakesAPriorityForAHandler() {
        Config.eventPriorities = new HashMap<>();
        Config.eventPriorities.put("PlayerMoveEvent", EventPriority.HIGH);
        assertDoesNotThrow(() -> new CheckEventListener());
    }

    /** A priority set for the move handler leaves CheckListener to be built on this Java. */
    @Test
    void checkListenerTakesAPriorityForAHandler() {
        Config.eventPriorities = new HashMap<>();
        Config.eventPriorities.put("PlayerMoveEvent", EventPriority.HIGH);
        assertDoesNotThrow(() -> new CheckListener());
    }
}
