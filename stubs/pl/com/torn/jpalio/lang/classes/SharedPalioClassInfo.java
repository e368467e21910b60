// Stand-in for the maker's shared jPalio classes: the basic classes from the shared class registry.
package pl.com.torn.jpalio.lang.classes;

public class SharedPalioClassInfo {
    private static PalioClassRegistry registry = new PalioClassRegistry();

    public static void setSharedRegistry(PalioClassRegistry sharedRegistry) {
        registry = sharedRegistry;
    }

    public static PalioClassRegistry getSharedRegistry() {
        return registry;
    }

    public static PalioClassInfo getClassObject() {
        return registry.getClassInfo(Object.class);
    }

    public static PalioClassInfo getClassString() {
        return registry.getClassInfo(String.class);
    }

    public static PalioClassInfo getClassBoolean() {
        return registry.getClassInfo(Boolean.class);
    }
}
