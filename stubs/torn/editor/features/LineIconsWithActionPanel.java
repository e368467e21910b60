// Stand-in for the maker's torn.editor.features.LineIconsWithActionPanel: a gutter column showing the pictures
// of its icons beside their lines; a click on a picture runs that icon's action.
package torn.editor.features;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;

public class LineIconsWithActionPanel extends JComponent {

    /** An icon beside a fragment of the text. */
    public interface IconAction {
        void paint(Graphics g);

        void actionExecute();

        Fragment getFragment();

        /** @return in the column's coordinates: y the bottom of the picture, height its height */
        Rectangle getIconRectangle();
    }

    private final List<IconAction> icons = new ArrayList<IconAction>();

    public LineIconsWithActionPanel() {
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                for (IconAction icon : new ArrayList<IconAction>(icons)) {
                    Rectangle r = icon.getIconRectangle();
                    if (e.getY() >= r.y - r.height && e.getY() < r.y) {
                        icon.actionExecute();
                        return;
                    }
                }
            }
        });
    }

    public Dimension getPreferredSize() {
        return new Dimension(18, 1);
    }

    public void install(JTextComponent textComponent, Gutter gutter) {
        gutter.add(this);
        gutter.revalidate();
    }

    public void addIcon(IconAction icon) {
        icons.add(icon);
        repaint();
    }

    /** Drops the icons whose fragment contains the given one. */
    public void deleteIconContainsFragment(Fragment fragment) {
        icons.removeIf(icon -> icon.getFragment().getStartOffset() <= fragment.getStartOffset()
                && fragment.getEndOffset() <= icon.getFragment().getEndOffset());
        repaint();
    }

    public void clearPanel() {
        icons.clear();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        for (IconAction icon : icons)
            icon.paint(g);
    }
}
