package com.koloboke.collect.impl.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MutableLHashParallelKVObjObjMapTest {
    @Test
    void entriesAreStoredAndFound() {
        Map<UUID, String> map = new LHashParallelKVObjObjMapFactoryImpl<UUID, String>().newMutableMap();
        Map<UUID, String> expected = new HashMap<>();
        // enough entries that the table is rebuilt several times
        for (int i = 0; i < 500; i++) {
            UUID id = new UUID(i % 7, i);
            map.put(id, "player" + i);
            expected.put(id, "player" + i);
        }
        // every other key removed: the keys placed after a removed one are still found
        for (int i = 0; i < 500; i += 2) {
            assertEquals("player" + i, map.remove(new UUID(i % 7, i)));
            expected.remove(new UUID(i % 7, i));
        }
        assertEquals("player1", map.put(new UUID(1, 1), "again"));
        expected.put(new UUID(1, 1), "again");
        map.put(new UUID(0, 0), "back");
        expected.put(new UUID(0, 0), "back");

        assertEquals(expected, new HashMap<>(map));
        assertEquals(expected.size(), map.size());
        assertEquals("back", map.get(new UUID(0, 0)));
        assertNull(map.get(new UUID(2, 2)));
        assertFalse(map.containsKey(new UUID(4, 4)));

        map.clear();
        assertNull(map.get(new UUID(1, 1)));
        assertEquals(0, map.size());
    }
}
