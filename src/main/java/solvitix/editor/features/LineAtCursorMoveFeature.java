/*
 * Binds two keys through bind to one move routine. The routine swaps the block of lines under the
 * caret or selection with the single line above or below it. It reads the block and the neighbour,
 * replaces the span of both with one text in swapped order, and restores the selection shifted by
 * the neighbour's length plus its newline.
 */
package solvitix.editor.features;

import static solvitix.editor.features.AutomatedTextManagement.*;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Alt+Up and Alt+Down move the caret's (or selected) lines up or down, while "move-line" is set. */
public class LineAtCursorMoveFeature {
    public static void install(JTextComponent c, Preferences preferences, Disposables disposables) {
        bind(c, "move-line-up", "alt UP", () -> move(c, preferences, false));
        bind(c, "move-line-down", "alt DOWN", () -> move(c, preferences, true));
    }

    private static void move(JTextComponent c, Preferences preferences, boolean down) {
        Document d = c.getDocument();
        int[] lines = selectedLines(c);
        int other = down ? lines[1] + 1 : lines[0] - 1;
        // lines holds the first and last line index. Nothing moves above the first line or below
        // the last one.
        if (!preferences.getBoolean("move-line", true) || other < 0 || other >= d.getDefaultRootElement().getElementCount())
            return;
        String block = text(d, lineStart(d, lines[0]), lineEnd(d, lines[1])), neighbour = text(d, lineStart(d, other), lineEnd(d, other));
        int mark = c.getCaret().getMark(), dot = c.getCaretPosition();
        replace(d, lineStart(d, Math.min(other, lines[0])), lineEnd(d, Math.max(other, lines[1])),
                down ? neighbour + "\n" + block : block + "\n" + neighbour);
        reselect(c, mark, dot, (down ? 1 : -1) * (neighbour.length() + 1));
    }
}
