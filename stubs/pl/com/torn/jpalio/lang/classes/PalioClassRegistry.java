// Stand-in for the maker's jPalio class registry: classes resolved by Java name through reflection.
package pl.com.torn.jpalio.lang.classes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PalioClassRegistry {
    private final Map<Class<?>, PalioClassInfo> classes = new ConcurrentHashMap<>();

    /** The class of the Java name, or null when the name is null or no such class exists. */
    public PalioClassInfo getClass(String javaName) throws PalioClassRegistryException {
        return getClass(javaName, true);
    }

    /** The class of the Java name; when missing null if quiet, else an exception. */
    public PalioClassInfo getClass(String javaName, boolean quiet) throws PalioClassRegistryException {
        try {
            return javaName == null ? null : getClassInfo(Class.forName(javaName, false, PalioClassRegistry.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            if (quiet)
                return null;
            throw new PalioClassRegistryException("Unknown class " + javaName, e);
        }
    }

    /** The one info of a Java class. */
    public PalioClassInfo getClassInfo(Class<?> javaClass) {
        return classes.computeIfAbsent(javaClass, PalioClassInfo::new);
    }
}
