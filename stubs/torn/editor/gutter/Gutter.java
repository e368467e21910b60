// Stand-in for the maker's torn.editor.gutter.Gutter: the strip beside a text component holding, side by side,
// components (line numbers, block marks, marker) that paint per line of the text and follow its scrolling.
package torn.editor.gutter;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class Gutter extends JPanel {
    public Gutter(JTextComponent textComponent, boolean leftToRight) {
        setComponentOrientation(leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT);
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        // scrolling moves the text component inside its viewport; editing changes its size
        textComponent.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                repaint();
            }

            public void componentResized(ComponentEvent e) {
                revalidate();
                repaint();
            }
        });
    }

    /** @return the bounds of the character at offset in target's coordinates, or null if not shown */
    public static Rectangle charBounds(JTextComponent text, int offset, Component target) {
        try {
            Rectangle r = text.modelToView(offset);
            return r == null ? null : SwingUtilities.convertRectangle(text, r, target);
        } catch (BadLocationException e) {
            return null;
        }
    }
}
