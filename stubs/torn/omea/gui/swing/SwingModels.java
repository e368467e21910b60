// Stand-in for the maker's Omea Swing adapters: a tree cell renderer showing a presentation.
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;

public class SwingModels {
    /** A renderer with the presentation's title and icon, and its info as tool tip. */
    @SuppressWarnings("unchecked")
    public static <T> TreeCellRenderer createTreeRenderer(final AbstractPresentation<T> presentation) {
        return new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                try {
                    label.setText(presentation.getTitle((T) value));
                    label.setIcon(presentation.getIcon((T) value));
                    label.setToolTipText(presentation.getInfo((T) value));
                } catch (ResultUnavailableException e) {
                    label.setText("?");
                }
                return label;
            }
        };
    }
}
