/*
 * Checks each $name( call in the document against the function lists of the session's module
 * registry, after a 400 ms pause. Calls with no matching function are underlined. One
 * non-repeating Timer does the work. Document edits, document replacement, preference changes and
 * the install itself restart it, so a burst of typing causes a single scan. The highlight tags
 * from the last scan are removed before each new one.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import palio.application.util.Utils;

import pl.com.torn.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleInfo;

import torn.editor.common.TextComponentDocumentHandler;
import torn.prefs.Preferences;

/** Underlines the $method calls whose function the instance's modules lack, while "not-existing-method-highlighting" is set. */
public class NotExistingMethodHighlighting {
    /**
     * Matches a $ followed by a name of letters, digits, underscores and dots, then optional
     * spaces and an opening parenthesis. A $ preceded by another $ is not matched. In
     * "$html.escape (x)", group 1 is "html.escape".
     */
    private static final Pattern CALL = Pattern.compile("(?<!\\$)\\$([A-Za-z_][\\w.]*)\\s*\\(");

    /** Underlines the highlighted text in red. */
    private static final Highlighter.HighlightPainter painter = (g, p0, p1, bounds, c) -> {
        try {
            Rectangle a = c.modelToView(p0), b = c.modelToView(p1);
            g.setColor(Color.red);
            // The line runs under the whole call when the call ends on the same row; otherwise it
            // is an 8-pixel mark at the start.
            g.drawLine(a.x, a.y + a.height - 1, b.y == a.y ? b.x : a.x + 8, a.y + a.height - 1);
        } catch (BadLocationException e) { /* the text changed: repainted later */ }
    };

    public static void install(final JTextComponent textComponent, final Session session, final Preferences preferences) {
        final List<Object> highlights = new ArrayList<>();
        final Timer timer = new Timer(400, e -> {
            for (Object h : highlights)
                textComponent.getHighlighter().removeHighlight(h);
            highlights.clear();
            if (!preferences.getBoolean("not-existing-method-highlighting", true))
                return;
            Matcher m = CALL.matcher(Utils.getText(textComponent.getDocument()));
            try {
                // The underline spans from the $ to the end of the name, leaving out the spaces
                // and the parenthesis.
                while (m.find())
                    if (!exists(session.getModuleRegistry(), m.group(1)))
                        highlights.add(textComponent.getHighlighter().addHighlight(m.start(), m.end(1), painter));
            } catch (BadLocationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        timer.setRepeats(false);
        new TextComponentDocumentHandler() {
            public void propertyChange(PropertyChangeEvent e) {
                super.propertyChange(e);
                timer.restart();
            }

            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }
        }.install(textComponent);
        preferences.addPreferenceChangeListener(e -> timer.restart());
        timer.start();
    }

    /** Whether a module has the function: "module.name", or "name" in one of the default modules. */
    private static boolean exists(PalioModuleRegistry registry, String call) {
        int dot = call.lastIndexOf('.');
        // A qualified name is looked up only in its module, which is everything before the last
        // dot. An unqualified name is looked up in each default module. For "a.b.c", the module is
        // "a.b" and the function is "c".
        String[] modules = dot < 0 ? PalioModuleRegistry.DEFAULT_MODULES : new String[] { call.substring(0, dot) };
        for (String name : modules) {
            PalioModuleInfo module = registry.getModule(name);
            if (module != null)
                for (PalioModuleFunctionInfo function : module.getFunctions())
                    if (function.getName().equals(call.substring(dot + 1)))
                        return true;
        }
        return false;
    }
}
