/*
 * Keeps highlights on the other occurrences of a text. One update routine removes the previous
 * highlights, takes the selection or else the SearchFeature's searched text, and scans the whole
 * document text for it. The update runs on each caret move and on each preference change. The list
 * of highlight tags is shared only by these runs, and both listeners are registered so that the
 * Disposables can remove them.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import palio.application.util.Utils;

import torn.prefs.Preferences;
import torn.util.Disposables;

/** Marks the other occurrences of the selected text, or else of the searched text, while "highlight-matching-text" is set. */
public class HighlightMatchingTextFeature {
    /** Fills the background of a one-line fragment (painted before the text). */
    private static final Highlighter.HighlightPainter painter = (g, p0, p1, bounds, c) -> {
        try {
            Rectangle a = c.modelToView(p0), b = c.modelToView(p1);
            g.setColor(new Color(255, 226, 110));
            // The fill is at least one pixel wide, so a fragment whose end does not map to the
            // right of its start still shows a mark.
            g.fillRect(a.x, a.y, Math.max(b.x - a.x, 1), a.height);
        } catch (BadLocationException e) { /* the text changed: repainted later */ }
    };

    public static void install(final JTextComponent textComponent, final SearchFeature searchFeature, final Preferences preferences, Disposables disposables) {
        final List<Object> highlights = new ArrayList<>();
        final Runnable update = () -> {
            Highlighter highlighter = textComponent.getHighlighter();
            for (Object h : highlights)
                highlighter.removeHighlight(h);
            highlights.clear();
            String selected = textComponent.getSelectedText();
            String what = selected != null ? selected : searchFeature.getSearchedText();
            // Blank text, or text spanning lines, is not matched, since the painter fills a single
            // line's height.
            if (!preferences.getBoolean("highlight-matching-text", true) || what == null || what.isBlank() || what.indexOf('\n') >= 0)
                return;
            String text = Utils.getText(textComponent.getDocument());
            try {
                // Scanning stops at 1000 highlights. Each search resumes after the previous match,
                // so overlapping occurrences are skipped: in "aaaa" the text "aa" is marked at 0
                // and 2 only.
                for (int i = text.indexOf(what); i >= 0 && highlights.size() < 1000; i = text.indexOf(what, i + what.length()))
                    if (selected == null || i != textComponent.getSelectionStart())
                        highlights.add(highlighter.addHighlight(i, i + what.length(), painter));
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        };
        final CaretListener caretListener = e -> update.run();
        textComponent.addCaretListener(caretListener);
        disposables.add(() -> textComponent.removeCaretListener(caretListener));
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> update.run(), false));
    }
}
