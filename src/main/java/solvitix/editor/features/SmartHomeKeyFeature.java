/*
 * Replaces both the plain and the selecting begin-line action with one body that toggles the caret
 * between the first non-blank character of the line and the line start. Each replacement is
 * registered through override, together with the "smart-home-key" preference key.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Home (and Shift+Home) goes to the line's first non-blank character, then to its start, while "smart-home-key" is set. */
public class SmartHomeKeyFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        // Both action names share one body, and the captured name tells selecting from moving.
        for (String name : new String[] { DefaultEditorKit.beginLineAction, DefaultEditorKit.selectionBeginLineAction }) {
            override(c, name, preferences, "smart-home-key", () -> {
                Document d = c.getDocument();
                int dot = c.getCaretPosition(), start = lineStart(d, lineOf(d, dot));
                int firstNonBlank = start + indentation(text(d, start, lineEnd(d, lineOf(d, dot)))).length();
                // For a line "    foo" starting at offset 10, firstNonBlank is 14. A caret at 14
                // goes to 10, and a caret anywhere else on the line goes to 14.
                int target = dot == firstNonBlank ? start : firstNonBlank;
                // moveCaretPosition keeps the mark, so the selection stretches to the target,
                // while setCaretPosition collapses it.
                if (name.equals(DefaultEditorKit.selectionBeginLineAction))
                    c.moveCaretPosition(target);
                else
                    c.setCaretPosition(target);
            });
        }
    }
}
