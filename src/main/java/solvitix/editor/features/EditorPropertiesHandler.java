/*
 * Ties colors of a text component to preference keys. Each key gets its own listener that reads
 * the value when that key changes and hands it to the matching setter. Every listener's disposal
 * goes into the given Disposables, so disposing them stops the updates.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** The text component's colors from the preferences, following their changes; an unset color stays as it is. */
public class EditorPropertiesHandler {
    public static void installSelectionPreferencesHandler(JTextComponent c, Preferences preferences, Disposables disposables) {
        follow(preferences, disposables, "selection-color", c::setSelectionColor);
        follow(preferences, disposables, "selected-text-color", c::setSelectedTextColor);
    }

    public static void installColorPreferencesHandler(JTextComponent c, Preferences preferences, Disposables disposables) {
        follow(preferences, disposables, "foreground", c::setForeground);
        follow(preferences, disposables, "background", c::setBackground);
        follow(preferences, disposables, "caret-color", c::setCaretColor);
    }

    private static void follow(Preferences preferences, Disposables disposables, String key, Consumer<Color> setter) {
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            // A null event counts as a change of every key. A value that is not a Color, an absent
            // one included, leaves the component's color as it was.
            if ((e == null || key.equals(e.getKey())) && preferences.get(key) instanceof Color color)
                setter.accept(color);
        }, true));
    }
}
