package solvitix.project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.torn.jpalio.lang.classes.PalioClassRegistry;
import pl.com.torn.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleInfo;

/**
 * The Palio modules of the instance, built from its declarations "module.function(Type, ...): Type".
 */
public class PalioModuleRegistry {
    /** The modules whose functions are called without the module name, in the order they are searched. */
    public static final String[] DEFAULT_MODULES = {"palio", "html"};

    /**
     * "html.write(Object): Object" gives module "html", function "write", parameters "Object" and
     * return type "Object". The greedy first group keeps dots, so "a.b.f(): T" gives module "a.b".
     */
    private static final Pattern DECLARATION = Pattern.compile("([\\w.]+)\\.(\\w+)\\s*\\((.*)\\)\\s*:\\s*(\\S+)");

    private final Map<String, PalioModuleInfo> modules = new HashMap<>();

    public PalioModuleRegistry(List<String> declarations, PalioClassRegistry classRegistry) {
        // Default modules exist even with no declared functions, so getModule("palio") never
        // returns null.
        for (String name : DEFAULT_MODULES)
            modules.put(name, new PalioModuleInfo(name));
        for (String declaration : declarations) {
            Matcher m = DECLARATION.matcher(declaration);
            // One malformed declaration stops the whole registry with an exception.
            if (!m.matches())
                throw new IllegalArgumentException("Not a module function: " + declaration);
            // Empty parentheses give no parameters, since splitting "" would give one empty name.
            // "Object , String" gives two.
            String parameters = m.group(3).trim();
            modules.computeIfAbsent(m.group(1), PalioModuleInfo::new).addFunction(new PalioModuleFunctionInfo(m.group(2),
                    parameters.isEmpty() ? new String[0] : parameters.split("\\s*,\\s*"), m.group(4), classRegistry));
        }
    }

    /** All modules of the instance. */
    public java.util.Collection<PalioModuleInfo> getModules() {
        return modules.values();
    }

    /** The module of the name, or null when the instance has none. */
    public PalioModuleInfo getModule(String name) {
        return modules.get(name);
    }
}
