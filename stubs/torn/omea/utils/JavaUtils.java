// Stand-in for the maker's Omea Java utilities: the empty-text test.
package torn.omea.utils;

public class JavaUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
