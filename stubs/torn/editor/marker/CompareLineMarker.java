// Stand-in for the maker's torn.editor.marker.CompareLineMarker: marks the lines of one difference of a
// compared text (the fragment its MarkAreaSelector gives), painted by its CompareMarkPainter.
package torn.editor.marker;

import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

public class CompareLineMarker {
    private final MarkAreaSelector markAreaSelector;
    private final CompareMarkPainter markPainter;
    private JTextComponent textComponent;

    public CompareLineMarker(MarkAreaSelector markAreaSelector, CompareMarkPainter markPainter) {
        this.markAreaSelector = markAreaSelector;
        this.markPainter = markPainter;
    }

    public void install(JTextComponent textComponent) {
        this.textComponent = textComponent;
        markPainter.install(this);
    }

    public void uninstall(JTextComponent textComponent) {
        markPainter.uninstall();
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    public MarkAreaSelector getMarkAreaSelector() {
        return markAreaSelector;
    }

    public CompareMarkPainter getMarkPainter() {
        return markPainter;
    }

    public Fragment getMark() {
        return markAreaSelector.getFragmentToMark(textComponent, 0);
    }

    public String getMarkText() throws BadLocationException {
        Fragment mark = getMark();
        return textComponent.getDocument().getText(mark.getStartOffset(), mark.getLength());
    }

    /** @return the full-width band of the marked lines in the text component (no height when the mark is empty) */
    public Rectangle getOverlayRectangle() {
        Fragment mark = getMark();
        try {
            Rectangle top = textComponent.modelToView(mark.getStartOffset());
            Rectangle bottom = mark.getLength() == 0 ? top : textComponent.modelToView(mark.getEndOffset() - 1);
            if (top != null && bottom != null)
                return new Rectangle(0, top.y, textComponent.getWidth(), mark.getLength() == 0 ? 0 : bottom.y + bottom.height - top.y);
        } catch (BadLocationException e) { /* mark beyond the text */ }
        return new Rectangle();
    }
}
