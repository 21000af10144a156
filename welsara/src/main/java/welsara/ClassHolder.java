package welsara;

final class ClassHolder implements TypeSource {
    private final Class clazz;

    ClassHolder(Class clazz) {
        this.clazz = clazz;
    }

    public Class getClazz() {
        return this.clazz;
    }
}
