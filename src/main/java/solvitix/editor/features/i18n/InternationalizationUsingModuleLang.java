/*
 * An action that asks for a key, checks it, and stores the selected text as a translation under
 * that key through the session. It then replaces the selection with $#("key"). The translation is
 * stored before the document changes, so an IOException from storing leaves the text unchanged.
 * Key and I/O errors reach the user as an error dialog, and a cancelled prompt does nothing.
 */
package solvitix.editor.features.i18n;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

/** Replaces the selected text with a $#("key") translation call (module lang) and stores the text under the key in the instance. */
public class InternationalizationUsingModuleLang extends ExtendedAction {
    private final JTextComponent textComponent;
    private final Session session;

    public InternationalizationUsingModuleLang(JTextComponent textComponent, Session session) {
        super(Language.getText("editor.lang-i18n"),
                new Property("SmallIcon", ResourceManager.getIcon("actions/lang-i18n.png")),
                new Property("MenuItemIcon", ResourceManager.getIcon("actions/lang-i18n.png")));
        this.textComponent = textComponent;
        this.session = session;
    }

    public void actionPerformed(ActionEvent e) {
        // Without a selection there is nothing to translate, so the user is told and no key is
        // asked for.
        if (textComponent.getSelectionStart() == textComponent.getSelectionEnd()) {
            JOptionPane.showMessageDialog(textComponent, Language.getText("editor.lang-i18n.no-selection"));
            return;
        }
        String key = JOptionPane.showInputDialog(textComponent, Language.getText("editor.lang-i18n.key"));
        // Null means the dialog was cancelled. A blank key goes on and is refused by the key
        // check.
        if (key == null)
            return;
        try {
            internationalize(key.trim());
        } catch (IllegalArgumentException | IOException ex) {
            JOptionPane.showMessageDialog(textComponent, ex.getMessage(), Language.getText("editor.lang-i18n"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Stores the selected text under the key and puts $#("key") in its place. */
    public void internationalize(String key) throws IOException {
        // Keys may hold only word characters, dots and hyphens, which also keeps quotes out of the
        // inserted call: "menu.save-as" passes, "my key" fails.
        if (!key.matches("[\\w.-]+"))
            throw new IllegalArgumentException(Language.getText("editor.lang-i18n.bad-key", key));
        int start = textComponent.getSelectionStart(), end = textComponent.getSelectionEnd();
        Document document = textComponent.getDocument();
        try {
            // Storing first means a failed store leaves the document as it was.
            session.palio().putTranslation(key, document.getText(start, end - start));
            document.remove(start, end - start);
            // The removal and the insertion both happen at start, so the call stands where the
            // selection began: for key "title" the text becomes $#("title").
            document.insertString(start, "$#(\"" + key + "\")", null);
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
