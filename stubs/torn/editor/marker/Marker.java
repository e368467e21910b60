// Stand-in for the maker's torn.editor.marker.Marker: follows the caret of a text component, asks its
// MarkAreaSelector for the related fragment (the mark), paints it and shows the span in a gutter column.
package torn.editor.marker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;

public class Marker {
    private final MarkAreaSelector selector;
    private final List<ChangeListener> listeners = new ArrayList<>();
    private final CaretListener caretListener = e -> update();
    private DefaultMarkPainter markPainter;
    private JTextComponent textComponent;
    private JComponent gutterComponent;
    private Fragment mark;
    private Object highlight;

    public Marker(MarkAreaSelector selector) {
        this.selector = selector;
    }

    public void install(JTextComponent textComponent) {
        this.textComponent = textComponent;
        textComponent.addCaretListener(caretListener);
        update();
    }

    public Fragment getMark() {
        return mark;
    }

    public void setMarkPainter(DefaultMarkPainter markPainter) {
        this.markPainter = markPainter;
        paintMark();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    /** @return a gutter column drawing a bar from the caret's line to the mark's line */
    public JComponent createGutterComponent() {
        gutterComponent = new JComponent() {
            public Dimension getPreferredSize() {
                return new Dimension(6, 1);
            }

            protected void paintComponent(Graphics g) {
                if (mark == null || textComponent == null)
                    return;
                Rectangle a = Gutter.charBounds(textComponent, textComponent.getCaretPosition(), this);
                Rectangle b = Gutter.charBounds(textComponent, mark.getStartOffset(), this);
                if (a == null || b == null)
                    return;
                Rectangle top = a.y < b.y ? a : b, bottom = a.y < b.y ? b : a;
                g.setColor(getForeground());
                g.fillRect(2, top.y + 2, 2, bottom.y + bottom.height - top.y - 4);
            }
        };
        return gutterComponent;
    }

    private void update() {
        setMark(textComponent == null ? null
                : selector.getFragmentToMark(textComponent, textComponent.getCaretPosition()));
    }

    private void setMark(Fragment newMark) {
        if (newMark == null && mark == null)
            return;
        mark = newMark;
        paintMark();
        if (gutterComponent != null)
            gutterComponent.repaint();
        for (ChangeListener l : new ArrayList<>(listeners))
            l.stateChanged(new ChangeEvent(this));
    }

    private void paintMark() {
        if (textComponent == null)
            return;
        if (highlight != null)
            textComponent.getHighlighter().removeHighlight(highlight);
        highlight = null;
        if (mark != null && markPainter != null) {
            try {
                highlight = textComponent.getHighlighter().addHighlight(mark.getStartOffset(), mark.getEndOffset(), markPainter);
            } catch (BadLocationException e) { /* stale mark: left unpainted */ }
        }
    }
}
