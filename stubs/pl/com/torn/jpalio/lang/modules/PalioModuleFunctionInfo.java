// Stand-in for the maker's jPalio module registry: a module function with its Palio parameter and result types.
package pl.com.torn.jpalio.lang.modules;

import palio.DefaultClassMappingTable;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistry;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

public class PalioModuleFunctionInfo {
    private final String name;
    private final String[] parameterTypes;
    private final String resultType;
    private final PalioClassRegistry classRegistry;

    /** The types are Palio type names (String, Long, Object...), resolved through the class registry. */
    public PalioModuleFunctionInfo(String name, String[] parameterTypes, String resultType, PalioClassRegistry classRegistry) {
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.resultType = resultType;
        this.classRegistry = classRegistry;
    }

    public String getName() {
        return name;
    }

    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        return resolve(resultType);
    }

    /** Whether the function's parameters accept arguments of these classes (a null class is accepted). */
    boolean accepts(PalioClassInfo[] classes) throws PalioClassRegistryException {
        if (classes.length != parameterTypes.length)
            return false;
        for (int i = 0; i < classes.length; i++)
            if (classes[i] != null && !resolve(parameterTypes[i]).isAssignableFrom(classes[i]))
                return false;
        return true;
    }

    private PalioClassInfo resolve(String palioType) throws PalioClassRegistryException {
        return classRegistry.getClass(DefaultClassMappingTable.palioToJavaClass(palioType));
    }
}
