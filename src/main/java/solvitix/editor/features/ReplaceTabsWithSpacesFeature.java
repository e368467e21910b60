/*
 * Overrides tab insertion, under the "replace-tabs-with-spaces" preference. It inserts spaces that
 * end at the next multiple of "tab-size", which is taken as at least 1. The count is measured from
 * what before returns for the selection start.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Tab inserts spaces up to the next tab stop ("tab-size"), while "replace-tabs-with-spaces" is set. */
public class ReplaceTabsWithSpacesFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        override(c, DefaultEditorKit.insertTabAction, preferences, "replace-tabs-with-spaces", () -> {
            int start = c.getSelectionStart(), size = Math.max(1, preferences.getInt("tab-size", 4));
            // With size 4 and 6 characters before, 2 spaces are inserted; with 8 before, a full 4.
            String spaces = " ".repeat(size - before(c.getDocument(), start).length() % size);
            if (c.isEditable()) {
                c.replaceSelection(spaces);
                c.setCaretPosition(start + spaces.length());
            }
        });
    }
}
