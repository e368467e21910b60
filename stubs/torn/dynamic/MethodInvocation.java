// Stand-in for the maker's reflection helpers: a public method called by name on a target; run() calls it.
package torn.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.CollectionUtils;

public class MethodInvocation implements Runnable {
    private final Object target;
    private final Class<?> type;
    private final String name;
    private final Object[] args;

    public MethodInvocation(Object target, String name, Object... args) {
        this(target, target.getClass(), name, args);
    }

    MethodInvocation(Object target, Class<?> type, String name, Object[] args) {
        this.target = target;
        this.type = type;
        this.name = name;
        this.args = args;
    }

    /** Calls the method with the given arguments and then the extra ones. */
    public Object invoke(Object... extra) {
        Object[] all = CollectionUtils.join(args, extra);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && Dynamic.accepts(m.getParameterTypes(), all)) {
                try {
                    return m.invoke(target, all);
                } catch (InvocationTargetException e) {
                    throw Dynamic.unchecked(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + type.getName() + "." + name + " for " + all.length + " arguments");
    }

    public void run() {
        invoke();
    }
}
