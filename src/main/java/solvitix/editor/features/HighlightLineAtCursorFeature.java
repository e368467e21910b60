package solvitix.editor.features;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** The caret's line gets the background "highlight-line-color", while "highlight-line-at-cursor" is set. */
public class HighlightLineAtCursorFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        try {
            // a highlight painted before the text and the selection, whatever its offsets
            c.getHighlighter().addHighlight(0, 0, (g, p0, p1, bounds, component) -> {
                // The line is highlighted by default, but nothing is painted unless
                // "highlight-line-color" holds a Color.
                if (preferences.getBoolean("highlight-line-at-cursor", true) && preferences.get("highlight-line-color") instanceof Color color) {
                    try {
                        Rectangle2D line = c.modelToView2D(c.getCaretPosition());
                        g.setColor(color);
                        if (line != null)
                            g.fillRect(0, (int) line.getY(), c.getWidth(), (int) line.getHeight());
                    } catch (BadLocationException e) {
                        // the caret is past a document just replaced
                    }
                }
            });
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        // A caret move repaints the whole component, so the old line loses its highlight.
        c.addCaretListener(e -> {
            if (preferences.getBoolean("highlight-line-at-cursor", true))
                c.repaint();
        });
        // Any preference change repaints, which covers both the switch and the color.
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> c.repaint(), false));
    }
}
