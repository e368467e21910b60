/*
 * Keeps the tab width in step in two places: the document's tabSizeAttribute and a TabSet of
 * evenly spaced stops on the default style. One apply routine sets both, then revalidates and
 * repaints. It runs when the default style changes, when the component gets a new document and
 * when the preference changes. Each listener's removal is registered with disposables.
 */
package solvitix.editor.features;

import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import solvitix.util.Disposal;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** The tab width "tab-size" (in characters) given to the shown document and, as tab stops, to the default style. */
public class TabulatorFeature {
    public static void install(JTextComponent c, Style defaultStyle, Preferences preferences, Disposables disposables) {
        Runnable apply = () -> {
            int size = preferences.getInt("tab-size", 4);
            c.getDocument().putProperty(PlainDocument.tabSizeAttribute, size);
            // Stop spacing in pixels is size times the width of 'm' in the default style's font.
            // With size 4 and an 'm' 8 pixels wide, stops fall every 32 pixels.
            int width = size * c.getFontMetrics(StyleContext.getDefaultStyleContext().getFont(defaultStyle)).charWidth('m');
            // Fifty stops reach 50 tab widths into a line, and no stop lies past that.
            TabStop[] stops = new TabStop[50];
            for (int i = 0; i < stops.length; i++)
                stops[i] = new TabStop(width * (i + 1));
            TabSet tabs = new TabSet(stops);
            // The equality check ends a loop. Adding the attribute fires fontFollower, which runs
            // apply again, and that second run finds an equal TabSet and adds nothing.
            if (!tabs.equals(defaultStyle.getAttribute(StyleConstants.TabSet)))
                defaultStyle.addAttribute(StyleConstants.TabSet, tabs);   // calls fontFollower once more
            c.revalidate();
            c.repaint();
        };
        ChangeListener fontFollower = e -> apply.run();
        defaultStyle.addChangeListener(fontFollower);
        disposables.add(() -> defaultStyle.removeChangeListener(fontFollower));
        PropertyChangeListener documentFollower = e -> apply.run();
        c.addPropertyChangeListener("document", documentFollower);
        disposables.add(() -> c.removePropertyChangeListener("document", documentFollower));
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            // A null event is treated like a change of tab-size.
            if (e == null || "tab-size".equals(e.getKey()))
                apply.run();
        }, true));
    }
}
