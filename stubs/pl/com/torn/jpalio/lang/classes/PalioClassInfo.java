// Stand-in for the maker's jPalio class info: a Palio class wrapping a Java class (Java reflection).
package pl.com.torn.jpalio.lang.classes;

public class PalioClassInfo {
    private final Class<?> wrappedClass;

    PalioClassInfo(Class<?> wrappedClass) {
        this.wrappedClass = wrappedClass;
    }

    public String getClassName() {
        return wrappedClass.getName();
    }

    /** Whether a value of the other class may be held by this one. */
    public boolean isAssignableFrom(PalioClassInfo other) {
        return other != null && wrappedClass.isAssignableFrom(other.wrappedClass);
    }

    /** The maker keeps the wrapped class in separate internal data; here the info holds it itself. */
    public PalioClassInfo getInternalData() {
        return this;
    }

    public Class<?> getWrappedClass() {
        return wrappedClass;
    }
}
