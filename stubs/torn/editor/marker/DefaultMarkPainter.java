// Stand-in for the maker's torn.editor.marker.DefaultMarkPainter: draws a frame of its color around a mark.
package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class DefaultMarkPainter implements Highlighter.HighlightPainter {
    private Color color = Color.red;

    public void setColor(Color color) {
        if (color != null)
            this.color = color;
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle r = c.modelToView(p0);
            Rectangle e = c.modelToView(p1);
            if (r == null || e == null)
                return;
            int width = e.y == r.y ? Math.max(e.x - r.x, 1) : 6;
            g.setColor(color);
            g.drawRect(r.x, r.y, width, r.height - 1);
        } catch (BadLocationException ex) { /* mark outside the text: nothing to paint */ }
    }
}
