package welsara;

/**
 * Writes uuids in their dashed form.
 */
final class UuidUtil {
    static final UuidUtil FORMATTER = new UuidUtil();

    private UuidUtil() {
    }

    public String format(String uuid) {
        return uuid == null ? null : NameUtils.normalize(uuid.trim());
    }
}
