package welsara;

final class Lazies {

    private Lazies() {
    }

    // A value computed on first use, then kept
    public static ValueHolder lazy(Provider provider) {
        return new ValueHolder() {
            private boolean present;
            private Object value;

            @Override
            public boolean isPresent() {
                return this.present;
            }

            @Override
            public Object getValue() {
                if (!this.present) {
                    this.value = provider.get();
                    this.present = true;
                }
                return this.value;
            }
        };
    }
}
