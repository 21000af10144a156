package me.quanebex.matrix;

/**
 * Derives the key seed a class of the bundled libraries starts its string table from: two longs fixed
 * per class, then a salt per use.
 */
public final class KeySeedFactory {
    private final long first;
    private final long second;

    private KeySeedFactory(long first, long second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The owner may name the class asking; the seed does not depend on it.
     */
    public static KeySeedFactory create(long first, long second, Object owner) {
        return new KeySeedFactory(first, second);
    }

    public long derive(long salt) {
        return (this.first * 31L + this.second) ^ salt;
    }
}
