/*
 * Binds two line actions through AutomatedTextManagement.bind; each works on the whole lines the
 * selection or caret covers and checks the clone-or-delete-line preference at each press.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Ctrl+D duplicates the caret's (or selected) lines below them, Ctrl+E deletes them, while "clone-or-delete-line" is set. */
public class CloneOrDeleteLineAtCursorFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        bind(c, "clone-line-at-cursor", "ctrl D", () -> {
            Document d = c.getDocument();
            int[] lines = selectedLines(c);
            int from = lineStart(d, lines[0]), to = lineEnd(d, lines[1]), mark = c.getCaret().getMark(), dot = c.getCaretPosition();
            if (preferences.getBoolean("clone-or-delete-line", true)) {
                replace(d, to, to, "\n" + text(d, from, to));
                // The copy is inserted after the original, so moving mark and dot by to - from + 1
                // puts the same selection on the copy; lines spanning 10 to 20 give a shift of 11.
                reselect(c, mark, dot, to - from + 1);
            }
        });
        bind(c, "delete-line-at-cursor", "ctrl E", () -> {
            Document d = c.getDocument();
            int[] lines = selectedLines(c);
            // Adding 1 takes each line with its trailing newline.
            int from = lineStart(d, lines[0]), to = lineEnd(d, lines[1]) + 1;
            if (to > d.getLength()) {   // the last line: the newline before it goes
                to = d.getLength();
                // Math.max keeps from at 0 when the first line is the one deleted.
                from = Math.max(0, from - 1);
            }
            if (preferences.getBoolean("clone-or-delete-line", true))
                replace(d, from, to, "");
        });
    }
}
