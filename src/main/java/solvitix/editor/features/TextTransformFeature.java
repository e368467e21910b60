/*
 * Builds three actions that pass the selected text through a string function, write the result
 * back with AutomatedTextManagement.replace and select it again. Upper case, lower case and
 * capitalize share one action factory.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.function.UnaryOperator;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.gui.ExtendedAction;

/** Upper case, lower case and capitalized words of the selection, which stays selected. */
public class TextTransformFeature {
    public static Action[] createTextTransformActions(JTextComponent c) {
        return new Action[] {
            transform(c, "upper-case", String::toUpperCase),
            transform(c, "lower-case", String::toLowerCase),
            transform(c, "capitalize", TextTransformFeature::capitalize) };
    }

    private static Action transform(JTextComponent c, String name, UnaryOperator<String> transformation) {
        return new ExtendedAction(Language.getText("editor.transform." + name)) {
            public void actionPerformed(ActionEvent e) {
                int start = c.getSelectionStart(), end = c.getSelectionEnd();
                // An empty selection or a read-only component leaves the action with nothing to
                // do.
                if (start == end || !c.isEditable())
                    return;
                String text = transformation.apply(c.getSelectedText());
                AutomatedTextManagement.replace(c.getDocument(), start, end, text);
                // The selection end comes from the new text's length, because case mapping can
                // change length: "ß" upper-cased becomes "SS".
                c.select(start, start + text.length());
            }
        };
    }

    /** Each word's first letter upper case, the rest lower case. */
    private static String capitalize(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char ch : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
            // Any char that is not a letter or digit starts a new word, so "o'neil x2b" becomes
            // "O'Neil X2b".
            wordStart = !Character.isLetterOrDigit(ch);
        }
        return result.toString();
    }
}
