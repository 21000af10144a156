package com.koloboke.collect.impl.hash;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A mutable map in one open-addressed table, each key in the slot just before its value. A key is
 * looked for from the slot its hash picks, going on to the next slot until an empty one. A removed
 * key leaves a marker, so that the keys placed after it stay reachable, until the table is rebuilt.
 * Null keys are not stored.
 */
public class MutableLHashParallelKVObjObjMap<K, V> extends AbstractMap<K, V> {
    private static final Object REMOVED = new Object();

    private Object[] table = new Object[32];
    private int size;
    private int removed;

    private int capacity() {
        return this.table.length / 2;
    }

    private static int slotOf(Object key, int capacity) {
        int hash = key.hashCode();
        return (hash ^ (hash >>> 16)) & (capacity - 1);
    }

    private int indexOf(Object key) {
        if (key == null) {
            return -1;
        }
        int mask = capacity() - 1;
        for (int slot = slotOf(key, capacity()); ; slot = (slot + 1) & mask) {
            Object stored = this.table[slot * 2];
            if (stored == null) {
                return -1;
            }
            if (stored != REMOVED && key.equals(stored)) {
                return slot;
            }
        }
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int slot = indexOf(key);
        return slot < 0 ? null : (V) this.table[slot * 2 + 1];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        if (key == null) {
            throw new NullPointerException("null keys are not stored");
        }
        int slot = indexOf(key);
        if (slot >= 0) {
            V old = (V) this.table[slot * 2 + 1];
            this.table[slot * 2 + 1] = value;
            return old;
        }
        // the table is kept at most three quarters full, so that a search always meets an empty slot
        if ((this.size + this.removed + 1) * 4 > capacity() * 3) {
            rebuild(this.size + 1);
        }
        int mask = capacity() - 1;
        slot = slotOf(key, capacity());
        while (this.table[slot * 2] != null && this.table[slot * 2] != REMOVED) {
            slot = (slot + 1) & mask;
        }
        if (this.table[slot * 2] == REMOVED) {
            this.removed--;
        }
        this.table[slot * 2] = key;
        this.table[slot * 2 + 1] = value;
        this.size++;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        int slot = indexOf(key);
        if (slot < 0) {
            return null;
        }
        V old = (V) this.table[slot * 2 + 1];
        removeAt(slot);
        return old;
    }

    @Override
    public void clear() {
        Arrays.fill(this.table, null);
        this.size = 0;
        this.removed = 0;
    }

    private void removeAt(int slot) {
        this.table[slot * 2] = REMOVED;
        this.table[slot * 2 + 1] = null;
        this.size--;
        this.removed++;
    }

    private void rebuild(int entries) {
        int capacity = 16;
        while (entries * 2 > capacity) {
            capacity <<= 1;
        }
        Object[] old = this.table;
        this.table = new Object[capacity * 2];
        int mask = capacity - 1;
        for (int index = 0; index < old.length; index += 2) {
            Object key = old[index];
            if (key != null && key != REMOVED) {
                int slot = slotOf(key, capacity);
                while (this.table[slot * 2] != null) {
                    slot = (slot + 1) & mask;
                }
                this.table[slot * 2] = key;
                this.table[slot * 2 + 1] = old[index + 1];
            }
        }
        this.removed = 0;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public int size() {
                return MutableLHashParallelKVObjObjMap.this.size;
            }

            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    private final Object[] slots = MutableLHashParallelKVObjObjMap.this.table;
                    private int next = advance(0);
                    private int last = -1;

                    private int advance(int slot) {
                        while (slot < this.slots.length / 2 && (this.slots[slot * 2] == null || this.slots[slot * 2] == REMOVED)) {
                            slot++;
                        }
                        return slot;
                    }

                    @Override
                    public boolean hasNext() {
                        return this.next < this.slots.length / 2;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public Map.Entry<K, V> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        this.last = this.next;
                        this.next = advance(this.next + 1);
                        final int slot = this.last;
                        return new AbstractMap.SimpleEntry<K, V>((K) this.slots[slot * 2], (V) this.slots[slot * 2 + 1]) {
                            @Override
                            public V setValue(V value) {
                                slots[slot * 2 + 1] = value;
                                return super.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        if (this.slots != MutableLHashParallelKVObjObjMap.this.table) {
                            throw new ConcurrentModificationException();
                        }
                        if (this.last < 0 || this.slots[this.last * 2] == REMOVED) {
                            throw new IllegalStateException();
                        }
                        removeAt(this.last);
                    }
                };
            }
        };
    }
}
