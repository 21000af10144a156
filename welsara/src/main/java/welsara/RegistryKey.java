package welsara;

interface RegistryKey {
    String getName();
}
