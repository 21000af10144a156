package welsara;

final class Registries {

    private Registries() {
    }

    public static Registry create(RegistryKey key) {
        return new Registry(key);
    }
}
