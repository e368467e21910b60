/*
 * Binds Ctrl+B to a scan of the caret's line for dollar-prefixed names that passes the one under
 * the caret to the handler. The constructor puts the key into the component's input map under the
 * name browse-symbol-at-cursor; the action itself reads the document at each press.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.util.Property;

/** Hands the object id ($*123) or object code ($*code) at the caret to the editor's BrowseRequestHandler. */
public class BrowseSymbolAtCursor extends ExtendedAction {
    /**
     * Group 1 is the optional '*' and group 2 a name of word characters and dots; $*123 gives '*'
     * and 123.
     */
    private static final Pattern SYMBOL = Pattern.compile("\\$(\\*)?([\\w.]+)");
    private final JTextComponent textComponent;
    private final BrowseRequestHandler handler;

    public BrowseSymbolAtCursor(JTextComponent textComponent, BrowseRequestHandler handler, boolean readOnly) {
        super(Language.getText("editor.browse-symbol-at-cursor"),
                new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)));
        this.textComponent = textComponent;
        this.handler = handler;
        textComponent.getInputMap().put((KeyStroke) getValue(ACCELERATOR_KEY), "browse-symbol-at-cursor");
    }

    public void actionPerformed(ActionEvent e) {
        int caret = textComponent.getCaretPosition();
        Document d = textComponent.getDocument();
        // Only the caret's line is matched, so match offsets are line-relative and adding start
        // turns them into document offsets.
        int line = AutomatedTextManagement.lineOf(d, caret), start = AutomatedTextManagement.lineStart(d, line);
        String text = AutomatedTextManagement.text(d, start, AutomatedTextManagement.lineEnd(d, line));
        Matcher m = SYMBOL.matcher(text);
        while (m.find()) {
            // A match whose '$' follows another '$' is passed over, as is one not touching the
            // caret; a caret right before the '$' or right after the name still counts.
            boolean dollarDollar = m.start() > 0 && text.charAt(m.start() - 1) == '$';
            if (dollarDollar || m.start() + start > caret || m.end() + start < caret)
                continue;
            String name = m.group(2);
            boolean id = name.matches("\\d+");
            // Without the '*' nothing is browsed, yet the method still returns, so the first match
            // at the caret decides; an all-digit name goes as a Long under object, any other as
            // object-code.
            if (m.group(1) != null)
                handler.browse(id ? "object" : "object-code", id ? Long.valueOf(name) : name);
            return;
        }
    }
}
