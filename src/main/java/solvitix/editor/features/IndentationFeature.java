/*
 * Replaces the break that Enter inserts, through override and only under the "auto-indent"
 * preference. The replacement is a newline followed by the indentation computed from what before
 * returns for the selection start, and the caret is then placed after the inserted text.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Enter keeps the indentation of the line above, while "auto-indent" is set. */
public class IndentationFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        override(c, DefaultEditorKit.insertBreakAction, preferences, "auto-indent", () -> {
            int start = c.getSelectionStart();
            String inserted = "\n" + indentation(before(c.getDocument(), start));
            if (c.isEditable()) {
                c.replaceSelection(inserted);
                c.setCaretPosition(start + inserted.length());
            }
        });
    }
}
