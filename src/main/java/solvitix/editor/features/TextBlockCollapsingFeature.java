/*
 * Scans the whole text for bracket pairs with at least one line between opener and closer, keeps
 * the furthest-reaching block for each first line, and draws a box for each one in a gutter strip.
 * A click toggles a block. Collapsed blocks are kept as document Positions at their openers, so
 * they move with edits. update rebuilds blocks from scratch, drops collapsed entries whose opener
 * no longer starts a block, and passes the lines to hide to a FilterableBoxView. Edits reach
 * update through a 300 ms one-shot timer, while document swaps and preference changes empty the
 * collapsed list and update at once.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.util.Disposal;

import palio.application.util.Utils;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.gutter.Gutter;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Marks in the gutter the blocks spanning lines ({...} and the parentheses of Palio constructs $name(...));
 * a click on a mark hides or shows the block's inner lines. Shown while "text-block-collapsing" is set.
 */
public class TextBlockCollapsingFeature {
    private final JTextComponent textComponent;
    /** The blocks by first line: { the line of their end, the opener's offset }. */
    private final Map<Integer, int[]> blocks = new HashMap<>();
    /** The openers of the collapsed blocks. */
    private final List<Position> collapsed = new ArrayList<>();
    private final JComponent marks;

    public static void install(JTextComponent textComponent, Preferences preferences, Gutter gutter, Disposables disposables) {
        new TextBlockCollapsingFeature(textComponent, preferences, gutter, disposables);
    }

    private TextBlockCollapsingFeature(final JTextComponent textComponent, final Preferences preferences, Gutter gutter, Disposables disposables) {
        this.textComponent = textComponent;
        marks = new JComponent() {
            public Dimension getPreferredSize() {
                // The 11-pixel width fits the 9-pixel box drawn from x 1.
                return new Dimension(11, 1);
            }

            protected void paintComponent(Graphics g) {
                g.setColor(Color.gray);
                Element root = textComponent.getDocument().getDefaultRootElement();
                for (int line : blocks.keySet()) {
                    Rectangle r = line < root.getElementCount() ? Gutter.charBounds(textComponent, root.getElement(line).getStartOffset(), this) : null; // blocks follow edits late
                    // Lines whose bounds are null or zero high get no box.
                    if (r != null && r.height > 0) {
                        // Centres the 8x8 box on the line: for a row at y 100 that is 16 high, the
                        // box top is 104.
                        int y = r.y + r.height / 2 - 4;
                        g.drawRect(1, y, 8, 8);
                        g.drawLine(3, y + 4, 7, y + 4);
                        // The vertical bar turns the minus into a plus for a collapsed block.
                        if (isCollapsed(line))
                            g.drawLine(5, y + 2, 5, y + 6);
                    }
                }
            }
        };
        marks.setName("text-block-marks");
        marks.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The point is moved into text component coordinates, so viewToModel gives an
                // offset on the clicked row, and that row's line is toggled.
                Point p = SwingUtilities.convertPoint(marks, e.getPoint(), textComponent);
                Element root = textComponent.getDocument().getDefaultRootElement();
                toggle(root.getElementIndex(textComponent.viewToModel(p)));
            }
        });
        gutter.add(marks);

        // The timer does not repeat, and each insert or remove restarts it, so a burst of typing
        // causes one rescan 300 ms after the last edit.
        final Timer timer = new Timer(300, e -> update());
        timer.setRepeats(false);
        final TextComponentDocumentHandler handler = new TextComponentDocumentHandler() {
            public void propertyChange(PropertyChangeEvent e) {
                super.propertyChange(e);
                // Positions made in the old document do not belong to the new one, so collapsed is
                // emptied before update.
                collapsed.clear();
                update(); // the old document's blocks name lines the new one may lack
            }

            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }
        };
        handler.install(textComponent);
        disposables.add(() -> handler.uninstall(textComponent));
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferences, e -> {
            if (e == null || "text-block-collapsing".equals(e.getKey())) {
                // Once the strip is hidden, update finds no blocks because findBlocks runs only
                // while marks is visible. Every collapsed entry is then dropped and all lines are
                // shown again.
                marks.setVisible(preferences.getBoolean("text-block-collapsing", true));
                collapsed.clear();
                update();
                gutter.revalidate();
            }
        }, true));
    }

    /** Collapses or expands the block starting at the line, if any. */
    void toggle(int line) {
        // The first update makes blocks current, because the timer may not have fired since the
        // last edit. The second update applies the changed collapsed list.
        update();
        if (!blocks.containsKey(line))
            return;
        // removeIf expands the block when a collapsed opener lies on this line. A Position at the
        // block's opener is added only when none does.
        if (!collapsed.removeIf(p -> lineOf(p.getOffset()) == line)) {
            try {
                // A Position, unlike an int, keeps pointing at the opener while text before it is
                // inserted or removed.
                collapsed.add(textComponent.getDocument().createPosition(blocks.get(line)[1]));
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        update();
    }

    private boolean isCollapsed(int line) {
        return collapsed.stream().anyMatch(p -> lineOf(p.getOffset()) == line);
    }

    /** Finds the blocks again, forgets collapsed ones that are gone, and hides the inner lines of the rest. */
    private void update() {
        blocks.clear();
        Document document = textComponent.getDocument();
        if (marks.isVisible())
            findBlocks(Utils.getText(document));
        // A collapsed entry survives only if its line still starts a block whose opener is exactly
        // at its offset. Otherwise the block was edited away or replaced by one with another
        // opener.
        collapsed.removeIf(p -> {
            int[] block = blocks.get(lineOf(p.getOffset()));
            return block == null || block[1] != p.getOffset();
        });
        BitSet hidden = new BitSet();
        for (Position p : collapsed) {
            int line = lineOf(p.getOffset());
            hidden.set(line + 1, blocks.get(line)[0]);
        }
        View root = textComponent.getUI().getRootView(textComponent);
        // Lines are hidden only when the first child of the root view is a FilterableBoxView;
        // otherwise boxes are still drawn but nothing is hidden.
        if (root.getViewCount() > 0 && root.getView(0) instanceof FilterableBoxView) {
            Element lines = document.getDefaultRootElement();
            // Every line is set, so lines no longer in hidden are shown again.
            for (int i = 0; i < lines.getElementCount(); i++)
                ((FilterableBoxView) root.getView(0)).setHidden(lines.getElement(i), hidden.get(i));
        }
        marks.repaint();
    }

    private void findBlocks(String text) {
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{' || c == '(') {
                // A '(' that does not open a Palio construct is pushed as -i-1, so it still pairs
                // with a closer but can never form a block. At i 5 that is -6, and at i 0 it is
                // -1, which keeps it apart from offset 0.
                open.push(c == '(' && GenericPalioMarkAreaSelector.constructStart(text, i) < 0 ? -i - 1 : i);
            } else if ((c == '}' || c == ')') && !open.isEmpty()) {
                int start = open.pop();
                // Mismatched kinds, such as '{' closed by ')', make no block but still use up the
                // opener.
                if (start >= 0 && text.charAt(start) == (c == '}' ? '{' : '(')) {
                    int first = lineOf(start), last = lineOf(i);
                    if (last > first + 1 && (!blocks.containsKey(first) || last > blocks.get(first)[0]))
                        blocks.put(first, new int[] { last, start });
                }
            }
        }
    }

    private int lineOf(int offset) {
        return textComponent.getDocument().getDefaultRootElement().getElementIndex(offset);
    }
}
