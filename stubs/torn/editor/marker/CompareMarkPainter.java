// Stand-in for the maker's torn.editor.marker.CompareMarkPainter: a see-through layer over the editor's
// layered pane painting the band of its marker's lines; gives the band's top, bottom and middle (hook) y.
package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class CompareMarkPainter extends JComponent {
    private final JLayeredPane layeredPane;
    private CompareLineMarker marker;

    public CompareMarkPainter(JLayeredPane layeredPane) {
        this.layeredPane = layeredPane;
    }

    void install(CompareLineMarker marker) {
        this.marker = marker;
        setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
        layeredPane.add(this, JLayeredPane.PALETTE_LAYER);
        layeredPane.repaint();
    }

    void uninstall() {
        layeredPane.remove(this);
        layeredPane.repaint();
    }

    private Rectangle band() {
        return SwingUtilities.convertRectangle(marker.getTextComponent(), marker.getOverlayRectangle(), layeredPane);
    }

    public int getTopPoint() {
        return band().y;
    }

    public int getBottomPoint() {
        Rectangle band = band();
        return band.y + band.height;
    }

    public int getHookPoint() {
        Rectangle band = band();
        return (2 * band.y + band.height) / 2;
    }

    /** Lets the mouse (and its cursor) through to the editor below. */
    public boolean contains(int x, int y) {
        return false;
    }

    protected void paintComponent(Graphics g) {
        Rectangle band = SwingUtilities.convertRectangle(layeredPane, band(), this);
        g.setColor(new Color(128, 128, 128, 24));
        g.fillRect(0, band.y, getWidth(), band.height);
        g.setColor(Color.GRAY);
        g.drawLine(0, band.y, getWidth(), band.y);
        g.drawLine(0, band.y + band.height, getWidth(), band.y + band.height);
    }
}
