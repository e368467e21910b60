// Stand-in for the maker's reflection helpers: a public static method called by name.
package torn.dynamic;

public class StaticInvocation extends MethodInvocation {
    public StaticInvocation(Class<?> type, String name, Object... args) {
        super(null, type, name, args);
    }
}
