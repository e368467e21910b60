/*
 * Keeps a given style's font size equal to the "font-size" preference, read as 12 when unset,
 * through a preference listener. The menu actions only write the preference, and the listener then
 * applies it to the style. Larger and smaller change the size by one point, never below 6. Default
 * stores null in place of a size.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;

/** The default style's "font-size", kept in the preferences; its menu makes it larger, smaller or the default. */
public class QuickFontSizeAdjustFeature implements MenuCapable {
    private final Preferences preferences;

    public QuickFontSizeAdjustFeature(Style defaultStyle, Preferences preferences, Disposables disposables) {
        this.preferences = preferences;
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            if (e == null || "font-size".equals(e.getKey()))
                StyleConstants.setFontSize(defaultStyle, preferences.getInt("font-size", 12));
        }, true));
    }

    public JMenuItem createMenuElement() {
        return GUIUtils.createMenu(Language.getText("editor.font-size"), new Object[] {
            size("font-larger", "ctrl EQUALS", 1), size("font-smaller", "ctrl MINUS", -1), size("font-default", "ctrl 0", 0) });
    }

    /** step 0: back to the default size */
    private ExtendedAction size(String name, String key, int step) {
        return new ExtendedAction(Language.getText("editor." + name), new Property("AcceleratorKey", KeyStroke.getKeyStroke(key))) {
            public void actionPerformed(ActionEvent e) {
                // At 6, smaller leaves 6; at 12, larger stores 13.
                preferences.put("font-size", step == 0 ? null : Integer.valueOf(Math.max(6, preferences.getInt("font-size", 12) + step)));
            }
        };
    }
}
