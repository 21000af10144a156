package welsara;

enum RegistryKeys implements RegistryKey {
    DEFAULT;

    @Override
    public String getName() {
        return name().toLowerCase(java.util.Locale.ENGLISH);
    }
}
