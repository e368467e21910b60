package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.TextAction;

import solvitix.util.Language;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.gui.GUIUtils;

/**
 *  Converts the selection's special characters (&, <, > and those beyond ASCII) to HTML entities and back, in the
 *  focused text component, leaving the tokens in the given styles (HTML tags), and the tags holding them, as they are.
 */
public class ContextSensitiveTextConversionFeature {
    /** A tag: a "<" followed by a letter, "/" or "!", up to the next ">". */
    private static final Pattern TAG = Pattern.compile("<[\\p{Alpha}/!][^>]*>");
    /**
     * Decimal references take up to 6 digits and hex ones up to 5, so every match is a valid code
     * point (at most 999999 or 0xFFFFF). Any other entity is left as it is.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,6}|#x[0-9a-fA-F]{1,5}|amp|lt|gt|quot|apos|nbsp);");
    /**
     * NAMES and NAMED are parallel: NAMES.get(i) names NAMED.charAt(i), so changing the order of
     * one means changing the other.
     */
    private static final List<String> NAMES = List.of("amp", "lt", "gt", "quot", "apos", "nbsp");
    private static final String NAMED = "&<>\"'\u00a0";

    public static JMenuItem createMenu(String title, Style[] styles) {
        // Null styles are skipped, and tokens are matched by style name.
        List<String> kept = Arrays.stream(styles).filter(Objects::nonNull).map(Style::getName).toList();
        return GUIUtils.createMenu(title, new Object[] { conversion("to-html-entities", kept, true), conversion("from-html-entities", kept, false) });
    }

    private static Action conversion(String name, List<String> keptStyles, boolean toEntities) {
        return new TextAction(Language.getText("editor." + name)) {
            public void actionPerformed(ActionEvent e) {
                JTextComponent c = getTextComponent(e);
                // There is nothing to do without a selection or in a read-only component.
                if (c == null || !c.isEditable() || c.getSelectionStart() == c.getSelectionEnd())
                    return;
                Document d = c.getDocument();
                int start = c.getSelectionStart(), end = c.getSelectionEnd();
                String selected = text(d, start, end);
                // keep[i] tells whether the selection's character i is left as it is.
                boolean[] keep = new boolean[selected.length() + 1];
                for (int p = start; p < end; p++)
                    keep[p - start] = kept(d, p, keptStyles);
                // a tag with a token in the styles is kept whole
                for (Matcher tags = TAG.matcher(selected); tags.find(); ) {
                    boolean tag = false;
                    for (int k = tags.start(); k < tags.end(); k++)
                        tag |= keep[k];
                    // A whole tag gets one flag, so a tag is either kept or converted entirely.
                    Arrays.fill(keep, tags.start(), tags.end(), tag);
                }
                StringBuilder result = new StringBuilder();
                // The selection is split into runs with the same flag, and only the runs not kept
                // are converted. If "<b>" is kept in "a<b>&", the runs are "a", "<b>" and "&",
                // giving "a<b>&amp;".
                for (int p = 1, runStart = 0; p <= selected.length(); p++) {
                    if (p == selected.length() || keep[p] != keep[runStart]) {
                        String run = selected.substring(runStart, p);
                        result.append(keep[runStart] ? run : toEntities ? encode(run) : decode(run));
                        runStart = p;
                    }
                }
                replace(d, start, end, result.toString());
                // The converted text is reselected, because its length usually differs from the
                // original.
                c.select(start, start + result.length());
            }
        };
    }

    private static boolean kept(Document d, int offset, List<String> keptStyles) {
        // Only a SyntaxDocument has token styles; in any other document nothing is kept.
        if (!(d instanceof SyntaxDocument<?> syntaxDocument))
            return false;
        TokenInfo token = syntaxDocument.getTokenInfoForPosition(offset);
        // The offset must lie inside the token returned; otherwise it is not treated as part of
        // that token.
        return token.getTokenStartOffset() <= offset && offset < token.getTokenStartOffset() + token.getTokenLength()
                && keptStyles.contains(token.getTokenStyle());
    }

    private static String encode(String text) {
        StringBuilder result = new StringBuilder();
        // The text is read by code point, so a character outside the BMP gives one entity rather
        // than two: U+1F600 becomes "&#128512;".
        text.codePoints().forEach(ch -> {
            int named = NAMED.indexOf(ch);
            // Only &, < and > (the first three of NAMED) are written by name. Quotes stay as they
            // are, and no-break space is beyond 127, so it becomes "&#160;".
            if (named >= 0 && named < 3)
                result.append('&').append(NAMES.get(named)).append(';');
            else if (ch > 127)
                result.append("&#").append(ch).append(';');
            else
                result.appendCodePoint(ch);
        });
        return result.toString();
    }

    private static String decode(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            String entity = m.group(1);
            int ch = entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16)
                    : entity.startsWith("#") ? Integer.parseInt(entity.substring(1)) : NAMED.charAt(NAMES.indexOf(entity));
            // The replacement is quoted, so a decoded "$" or "\" is inserted literally instead of
            // being read as a group reference.
            m.appendReplacement(result, Matcher.quoteReplacement(Character.toString(ch)));
        }
        m.appendTail(result);
        return result.toString();
    }
}
