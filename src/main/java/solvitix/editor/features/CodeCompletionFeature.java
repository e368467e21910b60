/*
 * Binds Ctrl+Space to an action that, while the preference is on and the component editable, reads
 * the word before the caret and, when a '$' precedes it, offers each module function whose
 * qualified name, or bare name for default modules, starts with it. Names go into a TreeSet, so
 * the popup lists them sorted and once each. Choosing one replaces the typed prefix with the name
 * and empty parentheses.
 */
package solvitix.editor.features;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import pl.com.torn.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleInfo;

import torn.prefs.Preferences;

/** Ctrl+Space after "$" and a prefix lists the matching functions of the session's modules; the chosen one is inserted. */
public class CodeCompletionFeature {
    public static void installCodeCompletion(final JTextComponent textComponent, final Session session, final Preferences preferences) {
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "code-completion");
        textComponent.getActionMap().put("code-completion", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The registry is taken from the session at each press, not at install.
                if (preferences.getBoolean("code-completion-enabled", true) && textComponent.isEditable())
                    complete(textComponent, session.getModuleRegistry());
            }
        });
    }

    private static void complete(final JTextComponent textComponent, PalioModuleRegistry registry) {
        final int caret = textComponent.getCaretPosition();
        final Document document = textComponent.getDocument();
        try {
            // Reading from 0 makes string indices equal document offsets, so the backward scan
            // gives start directly.
            String text = document.getText(0, caret);
            int start = caret;
            // Letters, digits, '_' and '.' make up the prefix, so a module name typed with its dot
            // stays part of it.
            while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || "_.".indexOf(text.charAt(start - 1)) >= 0))
                start--;
            // A prefix at the document's start or not right after '$' gets no popup; an empty
            // prefix right after '$' lists every function.
            if (start == 0 || text.charAt(start - 1) != '$')
                return;
            String prefix = text.substring(start, caret);
            TreeSet<String> names = new TreeSet<>();
            for (PalioModuleInfo module : registry.getModules()) {
                // Functions of modules in DEFAULT_MODULES are also offered without the module
                // name, so such a function can appear twice, once qualified and once bare.
                boolean byDefault = Arrays.asList(PalioModuleRegistry.DEFAULT_MODULES).contains(module.getName());
                for (PalioModuleFunctionInfo function : module.getFunctions()) {
                    String full = module.getName() + "." + function.getName();
                    if (full.startsWith(prefix))
                        names.add(full);
                    if (byDefault && function.getName().startsWith(prefix))
                        names.add(function.getName());
                }
            }
            if (names.isEmpty()) {
                // An empty list only gives the look and feel's error feedback.
                UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
                return;
            }
            final int from = start;
            JPopupMenu popup = new JPopupMenu();
            for (final String name : names) {
                popup.add(new JMenuItem(name)).addActionListener(e -> {
                    // Replaces from the prefix start to the caret as it was at the press, then
                    // sets the caret between the parentheses at from + name.length() + 1.
                    AutomatedTextManagement.replace(document, from, caret, name + "()");
                    textComponent.setCaretPosition(from + name.length() + 1);
                });
            }
            Rectangle r = textComponent.modelToView(caret);
            // The popup opens just below the caret's rectangle.
            popup.show(textComponent, r.x, r.y + r.height);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
