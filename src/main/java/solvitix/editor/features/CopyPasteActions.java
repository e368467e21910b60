/*
 * Builds three actions that run the text component's own clipboard operations, each labelled
 * through Language and given its accelerator key. A caret listener enables copy only while mark
 * and dot differ, that is while text is selected, and enables cut only when the component is also
 * editable.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.util.Property;

/** Copy, cut and paste through the clipboard; copy and cut are enabled while text is selected. */
public class CopyPasteActions {
    public final Action copyAction;
    public final Action cutAction;
    public final Action pasteAction;

    public CopyPasteActions(JTextComponent c) {
        copyAction = action("copy-to-clipboard", "ctrl C", c::copy);
        cutAction = action("cut-to-clipboard", "ctrl X", c::cut);
        pasteAction = action("paste-from-clipboard", "ctrl V", c::paste);
        // The actions stay disabled until the first caret event, even if text is already selected
        // when they are made.
        copyAction.setEnabled(false);
        cutAction.setEnabled(false);
        c.addCaretListener(e -> {
            copyAction.setEnabled(e.getDot() != e.getMark());
            cutAction.setEnabled(e.getDot() != e.getMark() && c.isEditable());
        });
    }

    private static Action action(String name, String key, Runnable operation) {
        return new ExtendedAction(Language.getText("editor." + name), new Property("AcceleratorKey", KeyStroke.getKeyStroke(key))) {
            public void actionPerformed(ActionEvent e) {
                operation.run();
            }
        };
    }
}
