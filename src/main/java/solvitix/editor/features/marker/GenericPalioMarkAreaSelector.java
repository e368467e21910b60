package solvitix.editor.features.marker;

import javax.swing.text.JTextComponent;

import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;

/**
 * Marks the token related to the one at the caret: the matching parenthesis, bracket or brace,
 * and for Palio constructs ($name(...), ${...}) the other end: the closing token for the name,
 * the "$name" for the closing token.
 */
public class GenericPalioMarkAreaSelector implements MarkAreaSelector {
    private static final String OPENERS = "([{", CLOSERS = ")]}";

    public Fragment getFragmentToMark(JTextComponent textComponent, int caret) {
        String text = Utils.getText(textComponent.getDocument());
        // The character before the caret is tried first, then the one at it, so a bracket just
        // typed wins.
        for (int p = caret - 1; p <= caret; p++) {
            if (p < 0 || p >= text.length())
                continue;
            int q = matchingBracket(text, p);
            if (q < 0)
                continue;
            // At an opener only the matching closer is marked.
            if (OPENERS.indexOf(text.charAt(p)) >= 0)
                return new Fragment(q, 1);
            // At a closer the "$name" of its construct is marked, without the opener. With '$' at
            // 10 and '(' at 13 ("$if(") this gives Fragment(10, 3).
            int start = constructStart(text, q);
            return start >= 0 ? new Fragment(start, q - start) : new Fragment(q, 1);
        }
        // caret within the "$name" of a construct: its closing token
        int d = caret;
        // Walks back over the name under the caret to look for its '$'.
        while (d > 0 && isNameChar(text.charAt(d - 1)))
            d--;
        if (d > 0 && text.charAt(d - 1) == '$') {
            int opener = constructOpener(text, d - 1);
            int q = opener < 0 ? -1 : matchingBracket(text, opener);
            if (q >= 0)
                return new Fragment(q, 1);
        }
        return null;
    }

    /** @return the position of the bracket matching the one at p, or -1 */
    private static int matchingBracket(String text, int p) {
        char c = text.charAt(p);
        // The scan runs forward from an opener and backward from a closer; the first step makes
        // depth 1, and it returns to 0 at the match.
        int kind = OPENERS.indexOf(c), step = 1;
        if (kind < 0) {
            kind = CLOSERS.indexOf(c);
            step = -1;
            if (kind < 0)
                return -1;
        }
        char open = OPENERS.charAt(kind), close = CLOSERS.charAt(kind);
        int depth = 0;
        for (int i = p; i >= 0 && i < text.length(); i += step) {
            char x = text.charAt(i);
            if (x == open)
                depth += step;
            else if (x == close)
                depth -= step;
            if (depth == 0)
                return i;
        }
        // Reached only when the text ends before the bracket is balanced.
        return -1;
    }

    /** @return the position of the opening '(' or '{' of the construct whose '$' is at dollar, or -1 */
    private static int constructOpener(String text, int dollar) {
        int j = dollar + 1;
        // Names are at most 63 characters; a longer run of name characters is no construct.
        while (j < text.length() && j - dollar < 64 && isNameChar(text.charAt(j)))
            j++;
        return j < text.length() && (text.charAt(j) == '(' || text.charAt(j) == '{') ? j : -1;
    }

    /** @return the position of the '$' of the construct opened at opener, or -1 */
    public static int constructStart(String text, int opener) {
        int d = opener;
        // The backward scan has the same limit of 63 name characters.
        while (d > 0 && opener - d < 64 && isNameChar(text.charAt(d - 1)))
            d--;
        // A second '$' just before the name counts as a literal dollar, not as a construct start.
        boolean literalDollar = d > 1 && text.charAt(d - 2) == '$';
        // The forward check confirms that the name found leads to this same opener.
        return d > 0 && text.charAt(d - 1) == '$' && !literalDollar && constructOpener(text, d - 1) == opener ? d - 1 : -1;
    }

    private static boolean isNameChar(char c) {
        // Operator symbols count as name characters, so constructs like "$+(" are found too.
        return Character.isLetterOrDigit(c) || "_.@*#=+-<>!?&|^~%/".indexOf(c) >= 0;
    }
}
