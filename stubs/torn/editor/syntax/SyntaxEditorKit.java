// Stand-in for the maker's syntax framework: the editor kit of SyntaxDocuments; its views paint each token in the
// style its tokenizer names and the inspection sets kept in the root element's attributes.
package torn.editor.syntax;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import torn.editor.textblock.FilterableBoxView;

public class SyntaxEditorKit extends DefaultEditorKit {
	/** Root attribute with the semantic inspections: 2 warning, 3 error, 4 intention, 5 unknown object. */
	private static final String SEMANTIC_INSPECTIONS = "SemanticAnalyzer";
	/** Root attribute with the compared differences: 1 inserted, 2 deleted, 3 changed. */
	private static final String COMPARE_INSPECTIONS = "COMPARE_TOKENS";

	private static final Color[] SEMANTIC_COLORS = { null, null, new Color(230, 150, 0), Color.RED, Color.GRAY, new Color(200, 0, 200) };
	private static final Color[] COMPARE_COLORS = { null, new Color(0, 200, 0, 60), new Color(255, 0, 0, 50), new Color(0, 90, 255, 50) };

	private final ViewFactory factory = elem -> AbstractDocument.SectionElementName.equals(elem.getName())
			? new FilterableBoxView(elem, View.Y_AXIS) : new LineView(elem);

	@Override
	public ViewFactory getViewFactory() {
		return factory;
	}

	@Override
	public Document createDefaultDocument() {
		return new SyntaxDocument<>();
	}

	/** A run of a line's text [p0, p1) in one style, from x to x1 (relative to the line's start). */
	private static final class Run {
		int p0, p1;
		AttributeSet style;
		float x, x1;
	}

	/** The view of one line: each token in its style, then the inspections over it. */
	static final class LineView extends View implements TabExpander {
		private final Segment text = new Segment();

		LineView(Element elem) {
			super(elem);
		}

		private SyntaxDocument<?> doc() {
			return (SyntaxDocument<?>) getDocument();
		}

		private StyleContext styles() {
			return doc().getStyleContext();
		}

		private AttributeSet defaultStyle() {
			AttributeSet s = styles().getStyle("Default");
			return s != null ? s : styles().getStyle(StyleContext.DEFAULT_STYLE);
		}

		private FontMetrics metrics(AttributeSet style) {
			return getContainer().getFontMetrics(styles().getFont(style));
		}

		/** The line's text without its newline, the runs of its tokens, and a last run of the default style. */
		private List<Run> runs() {
			Element line = getElement();
			int start = line.getStartOffset(), end = Math.min(line.getEndOffset() - 1, getDocument().getLength());
			SyntaxDocument<?> doc = doc();
			TokenSet<?> tokens = doc.getLineTokens(doc.getDefaultRootElement().getElementIndex(start));
			List<Run> runs = new ArrayList<>();
			int p = start;
			float x = 0;
			for (int i = 0; i <= tokens.getTokenCount() && p < end; i++) {
				Run r = new Run();
				r.p0 = p;
				if (i < tokens.getTokenCount()) {
					r.p1 = Math.min(end, start + tokens.getTokenEndOffset(i));
					String name = doc.getTokenizer().getStyleName(tokens.getTokenType(i));
					r.style = name != null && styles().getStyle(name) != null ? styles().getStyle(name) : defaultStyle();
				} else {
					r.p1 = end;
					r.style = defaultStyle();
				}
				if (r.p1 > r.p0) {
					r.x = x;
					x += Utilities.getTabbedTextWidth(segment(r.p0, r.p1), metrics(r.style), x, this, r.p0);
					r.x1 = x;
					runs.add(r);
					p = r.p1;
				}
			}
			Run last = new Run();
			last.p0 = last.p1 = p;
			last.x = last.x1 = x;
			last.style = defaultStyle();
			runs.add(last);
			return runs;
		}

		private Segment segment(int p0, int p1) {
			try {
				getDocument().getText(p0, p1 - p0, text);
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
			return text;
		}

		/** The x of a position in the line, relative to the line's start. */
		private float xOf(List<Run> runs, int pos) {
			for (Run r : runs) {
				if (pos <= r.p1) {
					return r.x + Utilities.getTabbedTextWidth(segment(r.p0, Math.max(r.p0, pos)), metrics(r.style), r.x, this, r.p0);
				}
			}
			return runs.get(runs.size() - 1).x;
		}

		public float nextTabStop(float x, int tabOffset) {
			Object size = getDocument().getProperty(PlainDocument.tabSizeAttribute);
			int tab = (size instanceof Integer ? (Integer) size : 8) * metrics(defaultStyle()).charWidth('m');
			return tab <= 0 ? x : ((int) x / tab + 1) * tab;
		}

		@Override
		public float getPreferredSpan(int axis) {
			if (axis == X_AXIS) {
				List<Run> runs = runs();
				return runs.get(runs.size() - 1).x + 1;
			}
			return metrics(defaultStyle()).getHeight();
		}

		@Override
		public float getMinimumSpan(int axis) {
			return getPreferredSpan(axis);
		}

		/** A line takes the box's whole width. */
		@Override
		public float getMaximumSpan(int axis) {
			return axis == X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
		}

		@Override
		public void paint(Graphics g, Shape a) {
			Rectangle alloc = a.getBounds();
			if (getContainer() instanceof javax.swing.text.JTextComponent c && c.getHighlighter() instanceof javax.swing.text.LayeredHighlighter h) {
				h.paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, c, this); // the selection
			}
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(alloc.x, alloc.y);
			List<Run> runs = runs();
			AttributeSet root = getDocument().getDefaultRootElement().getAttributes();
			int start = getStartOffset(), end = runs.get(runs.size() - 1).p1, height = alloc.height;
			Object compare = root.getAttribute(COMPARE_INSPECTIONS);
			if (compare instanceof InspectionSet) {
				for (TypedFragment f : ((InspectionSet) compare).getFragments(start, getEndOffset())) {
					if (f.getType() > 0 && f.getType() < COMPARE_COLORS.length) {
						float x0 = xOf(runs, Math.max(f.getStartOffset(), start));
						float x1 = f.getEndOffset() > end ? alloc.width : xOf(runs, f.getEndOffset());
						g2.setColor(COMPARE_COLORS[f.getType()]);
						g2.fillRect((int) x0, 0, (int) Math.ceil(x1 - x0), height);
					}
				}
			}
			int ascent = metrics(defaultStyle()).getAscent();
			for (Run r : runs) {
				if (r.p1 == r.p0) {
					continue;
				}
				float width = r.x1 - r.x;
				if (r.style.getAttribute(StyleConstants.Background) != null) {
					g2.setColor(StyleConstants.getBackground(r.style));
					g2.fillRect((int) r.x, 0, (int) Math.ceil(width), height);
				}
				g2.setFont(styles().getFont(r.style));
				g2.setColor(StyleConstants.getForeground(r.style));
				Utilities.drawTabbedText(segment(r.p0, r.p1), r.x, ascent, g2, this, r.p0);
				if (StyleConstants.isUnderline(r.style)) {
					g2.drawLine((int) r.x, ascent + 1, (int) (r.x + width), ascent + 1);
				}
				if (StyleConstants.isStrikeThrough(r.style)) {
					g2.drawLine((int) r.x, ascent * 2 / 3, (int) (r.x + width), ascent * 2 / 3);
				}
			}
			Object semantic = root.getAttribute(SEMANTIC_INSPECTIONS);
			if (semantic instanceof InspectionSet) {
				for (TypedFragment f : ((InspectionSet) semantic).getFragments(start, end)) {
					if (f.getType() > 1 && f.getType() < SEMANTIC_COLORS.length) {
						int x0 = (int) xOf(runs, Math.max(f.getStartOffset(), start)), x1 = Math.max(x0 + 2, (int) xOf(runs, Math.min(f.getEndOffset(), end)));
						g2.setColor(SEMANTIC_COLORS[f.getType()]);
						int y = height - 2;
						if (f.getType() == 4) {
							g2.drawLine(x0, y, x1, y);
						} else {
							for (int x = x0; x < x1; x += 2) { // a wavy underline
								g2.drawLine(x, y - (x - x0) % 4 / 2, x + 2, y - (x + 2 - x0) % 4 / 2);
							}
						}
					}
				}
			}
			g2.dispose();
		}

		@Override
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			if (pos < getStartOffset() || pos > getEndOffset()) {
				throw new BadLocationException("Not in the line", pos);
			}
			Rectangle alloc = a.getBounds();
			return new Rectangle(alloc.x + (int) xOf(runs(), pos), alloc.y, 1, alloc.height);
		}

		@Override
		public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
			biasReturn[0] = Position.Bias.Forward;
			float dx = x - a.getBounds().x;
			List<Run> runs = runs();
			for (Run r : runs) {
				if (dx < r.x1) {
					return r.p0 + Utilities.getTabbedTextOffset(segment(r.p0, r.p1), metrics(r.style), r.x, Math.max(dx, r.x), this, r.p0, true);
				}
			}
			return runs.get(runs.size() - 1).p1;
		}

		@Override
		public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
			changed();
		}

		@Override
		public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
			changed();
		}

		@Override
		public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
			changed();
		}

		/** Tokens of the following lines may change with this one, so the whole component repaints; a style change may change the height. */
		private void changed() {
			preferenceChanged(this, true, true);
			Container c = getContainer();
			if (c != null) {
				c.repaint();
			}
		}
	}
}
