/*
 * Adds to the gutter a component that paints each visible line's number, right-aligned, at the
 * height where the text shows that line. Its width follows the number of digits in the line count.
 * Painting asks the gutter to lay out again when the current width is outdated. Unless forced, a
 * preference listener shows or hides the component. The menu item reuses LineWrapFeature's check
 * box for the same key.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

/** Line numbers in the gutter, shown while "line-numbering" is set (always when forced); its menu item is a check box. */
public class LineNumberingFeature implements MenuCapable {
    private static final String KEY = "line-numbering";
    private final Preferences preferences;

    public LineNumberingFeature(final JTextComponent textComponent, final Gutter gutter, final Preferences preferences, Disposables disposables, boolean forced) {
        this.preferences = preferences;
        final JComponent numbers = new JComponent() {
            public Dimension getPreferredSize() {
                int lines = textComponent.getDocument().getDefaultRootElement().getElementCount();
                // The width is the widest number plus 10 pixels: 5 for the right margin used when
                // painting and 5 more on the left. For 250 lines, that is the width of "250" plus
                // 10.
                return new Dimension(getFontMetrics(textComponent.getFont()).stringWidth(String.valueOf(lines)) + 10, 1);
            }

            protected void paintComponent(Graphics g) {
                if (getWidth() != getPreferredSize().width)
                    gutter.revalidate();    // another count of digits (a line added, another document)
                Rectangle clip = g.getClipBounds();
                Element root = textComponent.getDocument().getDefaultRootElement();
                Point top = SwingUtilities.convertPoint(this, 0, clip.y, textComponent);
                FontMetrics metrics = getFontMetrics(textComponent.getFont());
                g.setFont(textComponent.getFont());
                g.setColor(Color.gray);
                int lastY = Integer.MIN_VALUE;
                // The walk starts at the line found at the clip's top, after converting that point
                // into the text component, so only the showing lines are visited. A negative model
                // offset is clamped to 0.
                for (int i = root.getElementIndex(Math.max(textComponent.viewToModel(top), 0)); i < root.getElementCount(); i++) {
                    Rectangle r = Gutter.charBounds(textComponent, root.getElement(i).getStartOffset(), this);
                    // Past the clip's bottom, or when a line has no bounds, the remaining lines
                    // need no number.
                    if (r == null || r.y > clip.y + clip.height)
                        break;
                    if (r.y <= lastY || r.height == 0)
                        continue;   // a hidden (collapsed) line
                    lastY = r.y;
                    String number = String.valueOf(i + 1);
                    g.drawString(number, getWidth() - 5 - metrics.stringWidth(number), r.y + metrics.getAscent());
                }
            }
        };
        gutter.add(numbers);
        if (!forced)
            disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
                if (e == null || KEY.equals(e.getKey())) {
                    numbers.setVisible(preferences.getBoolean(KEY, true));
                    gutter.revalidate();
                    gutter.repaint();
                }
            }, true));
    }

    public JMenuItem createMenuElement() {
        return LineWrapFeature.preferenceCheckBox("editor.line-numbering", preferences, KEY, true);
    }
}
