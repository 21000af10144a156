/*
 * Provides one shared, always-empty Map. The static block fills the MESSAGES table before it
 * builds INSTANCE, so message lookups already work when the instance first exists. Read methods
 * answer as an empty map would, and the public Map methods hand off to overridable helpers such as
 * count, nullValue, emptyKeys, emptyValues and emptyEntries. The methods clear, put, putAll and
 * remove each throw UnsupportedOperationException.
 */
package welsara;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Immutable, always-empty map singleton; every mutating operation throws.
final class EmptyMap implements Map, Serializable, MapMarker {
    private static final long SERIAL_ID = 8246714829545688274L;
    /**
     * This is the sole instance made here, because the constructor is private.
     */
    protected static final EmptyMap INSTANCE;
    private static String[] MESSAGES;

    public final Object get(Object key) {
        // The value comes from nullValue, which returns null for every key.
        return this.nullValue(key);
    }

    public void clear() {
        throw new UnsupportedOperationException(MESSAGES[2]);
    }

    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException(MESSAGES[6]);
    }

    public final Set keySet() {
        return this.emptyKeys();
    }

    public Set emptyKeys() {
        return (Set) EmptySets.EMPTY;
    }

    public int count() {
        return 0;
    }

    public int hashCode() {
        return 0;
    }

    public Collection emptyValues() {
        return (Collection) EmptyCollections.EMPTY;
    }

    public String toString() {
        return MESSAGES[0];
    }

    public void putAll(Map from) {
        throw new UnsupportedOperationException(MESSAGES[4]);
    }

    public final int size() {
        return this.count();
    }

    public boolean isEmpty() {
        return true;
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException(MESSAGES[5]);
    }

    private final Object resolveInstance() {
        return INSTANCE;
    }

    public final boolean containsValue(Object value) {
        // Only a Void value reaches validateValue. Any other value, including null, gives false
        // without further checks.
        return value instanceof Void ? this.validateValue((Void) value) : false;
    }

    public boolean validateValue(@NotNull Void value) {
        Checks.checkNotNull(value, MESSAGES[1]);
        return false;
    }

    public final Collection values() {
        return this.emptyValues();
    }

    public Void nullValue(@Nullable Object key) {
        return null;
    }

    private static final void initMessages() {
        MESSAGES = new String[]{StringDecoder.decode("", 1488511854), StringDecoder.decode("", 1601720085), StringDecoder.decode("", -1617152959), StringDecoder.decode("", -1374832779), StringDecoder.decode("", 818464714), StringDecoder.decode("", 777448271), StringDecoder.decode("", 76722261)};
    }

    public final Set entrySet() {
        return this.emptyEntries();
    }

    public boolean containsKey(@Nullable Object key) {
        return false;
    }

    public Set emptyEntries() {
        return (Set) EmptySets.EMPTY;
    }

    public boolean equals(@Nullable Object other) {
        // Any empty Map is equal to this one, which fits the constant hashCode of 0.
        return other instanceof Map && ((Map) other).isEmpty();
    }

    private EmptyMap() {
    }

    static {
        // MESSAGES is filled first so that the instance built next can index it at once.
        initMessages();
        INSTANCE = new EmptyMap();
    }
}
