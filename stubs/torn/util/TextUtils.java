// Stand-in for the maker's text utilities: counting characters in a text.
package torn.util;

public class TextUtils {
    public static int countChars(String text, char c) {
        return text == null ? 0 : (int) text.chars().filter(ch -> ch == c).count();
    }
}
