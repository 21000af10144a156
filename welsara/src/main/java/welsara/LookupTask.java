package welsara;

/**
 * The country of an address, looked up when first asked for.
 */
final class LookupTask implements Provider {
    private final GeoIpLookup lookup;
    private final String address;

    LookupTask(GeoIpLookup lookup, String address) {
        this.lookup = lookup;
        this.address = address;
    }

    @Override
    public Object get() {
        return this.lookup.lookupIp(this.address);
    }
}
