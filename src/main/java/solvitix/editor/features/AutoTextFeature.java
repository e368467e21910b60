/*
 * Registers an action that replaces the word before the caret with its stored expansion, and keeps
 * that action's key binding in step with a preference. The abbreviation node is fetched once at
 * install, while the enabled flag and the table entry are read at each press. The listener rebinds
 * on a null event or on a change of auto-text-key.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  The key "auto-text-key" expands the abbreviation before the caret to its text, kept in the node "auto-text"
 *  (key: abbreviation, value: text, with \n and \t); the lines after the first get the line's indentation.
 */
public class AutoTextFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        Preferences texts = preferences.node("auto-text");
        c.getActionMap().put("expand-auto-text", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                int end = c.getCaretPosition();
                String before = before(c.getDocument(), end);
                int i = before.length();
                // Walks back over letters, digits and '_'; before the text "  foo(bar" it stops at
                // 6, giving the abbreviation bar.
                while (i > 0 && (Character.isLetterOrDigit(before.charAt(i - 1)) || before.charAt(i - 1) == '_'))
                    i--;
                Object text = i < before.length() ? texts.get(before.substring(i)) : null;
                if (text == null || !c.isEditable() || !preferences.getBoolean("auto-text-enabled", true))
                    return;
                // before holds the line up to the caret, so end - before.length() is the line's
                // start and adding i gives the abbreviation's offset.
                int start = end - before.length() + i;
                // The two-character sequences backslash-t and backslash-n become a tab and a
                // newline plus the line's leading whitespace, so later lines line up with the
                // first.
                String expanded = text.toString().replace("\\t", "\t").replace("\\n", "\n" + indentation(before));
                c.select(start, end);
                c.replaceSelection(expanded);
                c.setCaretPosition(start + expanded.length());
            }
        });
        // A one-element array lets the lambda keep the bound keystroke, so the old binding is
        // removed before the new one is added.
        KeyStroke[] bound = new KeyStroke[1];
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            if (e == null || "auto-text-key".equals(e.getKey())) {
                if (bound[0] != null)
                    c.getInputMap().remove(bound[0]);
                // If the preference text does not parse, getKeyStroke returns null and the action
                // is left without a key.
                bound[0] = KeyStroke.getKeyStroke(String.valueOf(preferences.get("auto-text-key")));
                if (bound[0] != null)
                    c.getInputMap().put(bound[0], "expand-auto-text");
            }
        }, true));
    }
}
