// Stand-in for the maker's reflection helpers: objects made by class name, factories of invocations.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

public class Dynamic {
    /** Creates an object of the named class through the public constructor taking these arguments. */
    public static Object instantiate(String className, Class<?> type, Object[] args) {
        try {
            for (Constructor<?> c : Class.forName(className).asSubclass(type).getConstructors()) {
                if (accepts(c.getParameterTypes(), args)) {
                    return c.newInstance(args);
                }
            }
            throw new IllegalArgumentException("No constructor of " + className + " for " + args.length + " arguments");
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A factory making a new object of the named class on each call. */
    public static Supplier<Object> factory(String className, Object[] args) {
        return () -> instantiate(className, Object.class, args);
    }

    /** A factory giving the invocation's result for these arguments on each call. */
    public static Supplier<Object> factory(MethodInvocation invocation, Object[] args) {
        return () -> invocation.invoke(args);
    }

    static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
    }
}
