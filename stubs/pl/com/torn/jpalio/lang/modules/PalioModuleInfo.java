// Stand-in for the maker's jPalio module registry: a Palio module and its functions.
package pl.com.torn.jpalio.lang.modules;

import java.util.ArrayList;
import java.util.List;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

public class PalioModuleInfo {
    private final String name;
    private final List<PalioModuleFunctionInfo> functions = new ArrayList<>();

    public PalioModuleInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PalioModuleFunctionInfo> getFunctions() {
        return functions;
    }

    public void addFunction(PalioModuleFunctionInfo function) {
        functions.add(function);
    }

    /** The first function of the name whose parameters accept arguments of the classes, or null. */
    public PalioModuleFunctionInfo getMatch(String name, PalioClassInfo[] parameterClasses) throws PalioClassRegistryException {
        for (PalioModuleFunctionInfo function : functions)
            if (function.getName().equals(name) && function.accepts(parameterClasses))
                return function;
        return null;
    }
}
