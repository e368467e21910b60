// Stand-in for the maker's collection helpers.
package torn.util;

public class CollectionUtils {
    /** The elements of both arrays in order; a null array counts as empty. */
    public static Object[] join(Object[] a, Object[] b) {
        a = a == null ? new Object[0] : a;
        b = b == null ? new Object[0] : b;
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
