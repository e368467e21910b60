package solvitix.editor.features;

import java.awt.Point;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** One text component shows many documents in turn; each one's selection and scroll position come back with it. */
public class MultipleContentSupportFeature {
    public static void install(JTextComponent c) {
        // The maps are weak on documents, so entries go once a document is no longer referenced
        // elsewhere.
        Map<Document, int[]> carets = new WeakHashMap<>();
        Map<Document, Point> scrolls = new WeakHashMap<>();
        // A one-element array lets the listeners update the shown document.
        Document[] shown = { c.getDocument() };
        // the caret resets while a new document is set: only its moves in the shown one count
        c.addCaretListener(e -> {
            if (c.getDocument() == shown[0])
                carets.put(shown[0], new int[] { e.getMark(), e.getDot() });
        });
        c.addPropertyChangeListener("document", e -> {
            JViewport viewport = c.getParent() instanceof JViewport v ? v : null;
            if (viewport != null)
                scrolls.put(shown[0], viewport.getViewPosition());
            Document document = shown[0] = c.getDocument();
            int[] caret = carets.get(document);
            // A saved selection comes back only while it still fits the document.
            if (caret != null && Math.max(caret[0], caret[1]) <= document.getLength())
                AutomatedTextManagement.reselect(c, caret[0], caret[1], 0);
            Point scroll = scrolls.get(document);
            if (viewport != null && scroll != null)
                SwingUtilities.invokeLater(() -> {
                    if (c.getDocument() == document)
                        viewport.setViewPosition(scroll);
                });
        });
    }
}
