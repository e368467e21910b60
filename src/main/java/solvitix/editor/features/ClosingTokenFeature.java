/*
 * Adds a key listener that pairs or steps over brackets and quotes as they are typed; consuming
 * the event keeps the component from inserting the typed character a second time.
 */
package solvitix.editor.features;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Typing (, [, { or " inserts its closing token after the caret, while "closing-token" is set. */
public class ClosingTokenFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        c.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // kind is the index in the opening list, or -1 for any other character, and the
                // same index picks the closer.
                int kind = "([{\"".indexOf(e.getKeyChar()), start = c.getSelectionStart();
                if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0
                        || !c.isEditable() || !preferences.getBoolean("closing-token", true))
                    return;
                // a closing token typed before the same one steps over it
                boolean over = ")]}\"".indexOf(e.getKeyChar()) >= 0 && start == c.getSelectionEnd() && start < c.getDocument().getLength()
                        && AutomatedTextManagement.text(c.getDocument(), start, start + 1).charAt(0) == e.getKeyChar();
                if (kind < 0 && !over)
                    return;
                // replaceSelection drops any selected text, so the pair takes its place and the
                // caret lands between the two characters.
                if (!over)
                    c.replaceSelection(e.getKeyChar() + ")]}\"".substring(kind, kind + 1));
                // Stepping over only moves the caret past the existing closer; a quote, being in
                // both lists, steps over a following quote instead of pairing.
                c.setCaretPosition(start + 1);
                e.consume();
            }
        });
    }
}
