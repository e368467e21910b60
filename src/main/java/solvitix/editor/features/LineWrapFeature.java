/*
 * Puts a wrapper view around each line view of a JEditorPane. It does this by swapping in a kit
 * whose view factory leaves the root element's view alone and wraps every other view. The
 * preference listener sets the component's "line-wrap" client property and makes each line
 * recompute its size. While the property is true, each wrapper splits its line into rows that fit
 * the width it is given. It paints, maps positions and picks offsets row by row, shifting the
 * unwrapped inner view left.
 */
package solvitix.editor.features;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Wraps long lines at the editor's width, while "line-wrap" is set (always when forced); its menu item is a check box.
 *  Each line view of the editor kit is shown in rows through a WrappedLine around it.
 */
public class LineWrapFeature implements MenuCapable {
    private final Preferences preferences;

    public LineWrapFeature(JTextComponent c, Preferences preferences, boolean forced, Disposables disposables) {
        this.preferences = preferences;
        if (c instanceof JEditorPane pane) {
            EditorKit kit = pane.getEditorKit();
            // The new kit takes its documents and actions from the old kit, so only the views
            // differ.
            pane.setEditorKit(new DefaultEditorKit() {
                public ViewFactory getViewFactory() {
                    return elem -> elem.getParentElement() == null ? kit.getViewFactory().create(elem) : new WrappedLine(kit.getViewFactory().create(elem));
                }

                public Document createDefaultDocument() {
                    return kit.createDefaultDocument();
                }

                public Action[] getActions() {
                    return kit.getActions();
                }
            });
        }
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            if (e == null || "line-wrap".equals(e.getKey())) {
                c.putClientProperty("line-wrap", forced || preferences.getBoolean("line-wrap", false));
                // This is the view of the document's root element; each of its children must drop
                // its rows and report a new size, since the property changed without any document
                // edit.
                View lines = c.getUI().getRootView(c).getView(0);
                for (int i = 0; i < lines.getViewCount(); i++)
                    lines.getView(i).preferenceChanged(null, true, true);
                c.revalidate();
                c.repaint();
            }
        }, true));
    }

    public JMenuItem createMenuElement() {
        return preferenceCheckBox("editor.line-wrap", preferences, "line-wrap", false);
    }

    /** A check box menu item named by the text, setting the preference. */
    static JCheckBoxMenuItem preferenceCheckBox(String textKey, Preferences preferences, String key, boolean byDefault) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText(textKey), preferences.getBoolean(key, byDefault));
        item.addActionListener(e -> preferences.put(key, item.isSelected()));
        item.addHierarchyListener(e -> item.setSelected(preferences.getBoolean(key, byDefault))); // shown: follows the customize dialog
        return item;
    }

    /** A line view shown in rows as wide as the view (broken after a space where there is one). */
    private static final class WrappedLine extends View {
        private final View line;
        /**
         * The width starts unbounded, so no line wraps before the first setSize.
         */
        private int width = Integer.MAX_VALUE;
        /**
         * Rows are null until computed and are cleared whenever the width changes or a preference
         * change is reported.
         */
        private int[] rows;   // the rows' start offsets

        WrappedLine(View line) {
            super(line.getElement());
            this.line = line;
            line.setParent(this);
        }

        private float x(int offset) {
            try {
                // a view asked before it follows an edit (its line removed) measures within its line
                return line.modelToView(Math.max(getStartOffset(), Math.min(offset, getEndOffset())), new Rectangle(), Position.Bias.Forward).getBounds().x;
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }

        private boolean wrapped() {
            return getContainer() instanceof JComponent c && Boolean.TRUE.equals(c.getClientProperty("line-wrap"));
        }

        /** @return the rows' start offsets, relative to the line's start */
        private int[] rows() {
            if (rows == null) {
                List<Integer> starts = new ArrayList<>(List.of(0));
                // end leaves out the line's last offset, the one holding the newline.
                int start = getStartOffset(), end = getEndOffset() - 1;
                // Each pass adds one row start, for as long as the rest of the line from s is
                // wider than the width.
                for (int s = start; wrapped() && x(end) - x(s) > width; s = start + starts.get(starts.size() - 1)) {
                    // A binary search finds the last offset whose x lies within width of s. lo
                    // starts at s + 1, so every row holds at least one character. With s at 0,
                    // characters 8 pixels wide and a width of 100, it finds 12.
                    int lo = s + 1, hi = end;   // the last offset that fits
                    while (lo < hi) {
                        int mid = (lo + hi + 1) / 2;
                        if (x(mid) - x(s) <= width)
                            lo = mid;
                        else
                            hi = mid - 1;
                    }
                    // The row breaks after its last space when that space is not its first
                    // character; otherwise it breaks at the found offset. For "ab cd" with the fit
                    // at 4, the space at 2 makes the next row start at 3.
                    int space = AutomatedTextManagement.text(getDocument(), s, lo).lastIndexOf(' ');
                    starts.add((space > 0 ? s + space + 1 : lo) - start);
                }
                rows = starts.stream().mapToInt(Integer::intValue).toArray();
            }
            return rows;
        }

        private int row(int offset) {
            // Walks back from the last row to the first one whose start is not after the offset.
            int row = rows().length - 1;
            while (row > 0 && getStartOffset() + rows[row] > offset)
                row--;
            return row;
        }

        private Rectangle rowAllocation(Shape a, int row) {
            Rectangle r = a.getBounds();
            // The allocation is shifted left by the x of the row's first character and moved down
            // by whole row heights, so the inner line view draws that row at the left edge.
            int x0 = (int) x(getStartOffset() + rows()[row]), height = (int) line.getPreferredSpan(Y_AXIS);
            return new Rectangle(r.x - x0, r.y + row * height, r.width + x0, height);
        }

        /** Wrapped, it takes any width. */
        public float getPreferredSpan(int axis) {
            return axis == Y_AXIS ? rows().length * line.getPreferredSpan(axis) : wrapped() ? 0 : line.getPreferredSpan(axis);
        }

        public float getMinimumSpan(int axis) {
            return axis == Y_AXIS || wrapped() ? getPreferredSpan(axis) : line.getMinimumSpan(axis);
        }

        public float getMaximumSpan(int axis) {
            return axis == Y_AXIS ? getPreferredSpan(axis) : line.getMaximumSpan(axis);
        }

        public void setSize(float w, float h) {
            // Rows are recomputed for the new width. The parent is told only when their count
            // changes, since only the height depends on the count.
            if ((int) w != width) {
                int count = rows().length;
                width = (int) w;
                rows = null;
                if (rows().length != count)
                    preferenceChanged(null, false, true);
            }
        }

        public void preferenceChanged(View child, boolean w, boolean h) {
            // Any reported change drops the rows and always reports a height change, because the
            // count of rows may differ.
            rows = null;
            super.preferenceChanged(child, w, true);
        }

        public void paint(Graphics g, Shape a) {
            Rectangle r = a.getBounds();
            for (int row = 0; row < rows().length; row++) {
                Rectangle alloc = rowAllocation(a, row);
                Graphics rowGraphics = g.create();
                // Each row is clipped to its own width, from its first character to the next row's
                // start, while the last row keeps the whole width. Without the clip, the shifted
                // line would also show the text of the following rows.
                rowGraphics.clipRect(r.x, alloc.y, row + 1 < rows.length ? (int) Math.ceil(x(getStartOffset() + rows[row + 1]) - x(getStartOffset() + rows[row])) : r.width, alloc.height);
                line.paint(rowGraphics, alloc);
                rowGraphics.dispose();
            }
        }

        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
            return line.modelToView(pos, rowAllocation(a, row(pos)), b);
        }

        public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
            int row = Math.max(0, Math.min(rows().length - 1, (int) ((y - a.getBounds().y) / line.getPreferredSpan(Y_AXIS))));
            int offset = line.viewToModel(x, y, rowAllocation(a, row), bias);
            int start = getStartOffset();
            // The offset is kept within the row, which ends one before the next row's start, so a
            // click past a row's end does not land in the next row.
            return row + 1 < rows.length ? Math.max(start + rows[row], Math.min(offset, start + rows[row + 1] - 1)) : offset;
        }

        public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            line.insertUpdate(e, a, f);
        }

        public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            line.removeUpdate(e, a, f);
        }

        public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            line.changedUpdate(e, a, f);
        }
    }
}
