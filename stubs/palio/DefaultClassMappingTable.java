// Stand-in for the maker's Palio class mapping table: Palio type names to Java class names and back.
package palio;

import java.util.Map;

public class DefaultClassMappingTable {
    private static final Map<String, String> PALIO_TO_JAVA = Map.of("Object", "java.lang.Object",
            "String", "java.lang.String", "Long", "java.lang.Long", "Boolean", "java.lang.Boolean",
            "BigDecimal", "java.math.BigDecimal", "Date", "java.util.Date", "List", "java.util.List",
            "Map", "java.util.Map");

    /** The Java class name of a Palio type name; other names are returned as they are. */
    public static String palioToJavaClass(String palioName) {
        return PALIO_TO_JAVA.getOrDefault(palioName, palioName);
    }

    /** The Palio type name of a Java class; classes without one give their Java name. */
    public static String javaClassToPalio(Class<?> javaClass) {
        for (Map.Entry<String, String> e : PALIO_TO_JAVA.entrySet())
            if (e.getValue().equals(javaClass.getName()))
                return e.getKey();
        return javaClass.getName();
    }
}
