// Stand-in for the maker's syntax framework: a plain text document that tokenizes itself line by line with its
// Tokenizer, carrying each line's end state into the next line.
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

/**
 * Its root element is named "section" and has one child per line. Each change is shown to the pre-tokenizer
 * listeners, then the changed lines are tokenized again, and the lines after them as long as their end state
 * differs from before. Re-tokenizing without a text change (updateTokens, setTokenizer, setRootAttributes) fires
 * a CHANGE document event so that the views repaint.
 */
public class SyntaxDocument<S extends ParagraphState> extends PlainDocument {
	private final StyleContext styleContext;
	private Tokenizer<S> tokenizer;
	/** The tokens of each line, by line index. */
	private final List<TokenSet<S>> lineTokens = new ArrayList<>();
	private final List<DocumentPreTokenizerListener> preTokenizerListeners = new ArrayList<>();

	public SyntaxDocument() {
		this(new StyleContext(), null);
	}

	public SyntaxDocument(StyleContext styleContext, Tokenizer<S> tokenizer) {
		this.styleContext = styleContext;
		this.tokenizer = tokenizer;
		writeLock();
		try {
			((AbstractElement) getDefaultRootElement()).addAttribute(ElementNameAttribute, SectionElementName);
			lineTokens.add(null);
			tokenize(0, 0);
		} finally {
			writeUnlock();
		}
	}

	public StyleContext getStyleContext() {
		return styleContext;
	}

	public Tokenizer<S> getTokenizer() {
		return tokenizer;
	}

	public void setTokenizer(Tokenizer<S> tokenizer) {
		this.tokenizer = tokenizer;
		updateTokens();
	}

	/** Tokenizes the whole text again and repaints. */
	public void updateTokens() {
		changeAndRepaint(() -> tokenize(0, lineTokens.size() - 1));
	}

	/** Sets the root element's attributes (replace: drops the old ones first) and repaints. */
	public void setRootAttributes(AttributeSet attributes, boolean replace) {
		changeAndRepaint(() -> {
			AbstractElement root = (AbstractElement) getDefaultRootElement();
			if (replace) {
				root.removeAttributes(root.copyAttributes());
			}
			root.addAttributes(attributes);
			root.addAttribute(ElementNameAttribute, SectionElementName);
		});
	}

	/** Runs the change under the write lock; fires a CHANGE event unless a text change is under way (its event repaints). */
	private void changeAndRepaint(Runnable change) {
		boolean nested = getCurrentWriter() == Thread.currentThread();
		writeLock();
		try {
			change.run();
			if (!nested) {
				DefaultDocumentEvent e = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
				e.end();
				fireChangedUpdate(e);
			}
		} finally {
			writeUnlock();
		}
	}

	/** While anything listens to the document, a change of a style of its context repaints the whole text (as Swing's styled document does). */
	private final ChangeListener styleFollower = e -> changeAndRepaint(() -> { });

	@Override
	public void addDocumentListener(DocumentListener l) {
		if (getDocumentListeners().length == 0) {
			followStyles(true);
		}
		super.addDocumentListener(l);
	}

	@Override
	public void removeDocumentListener(DocumentListener l) {
		super.removeDocumentListener(l);
		if (getDocumentListeners().length == 0) {
			followStyles(false);
		}
	}

	private void followStyles(boolean follow) {
		for (Enumeration<?> names = styleContext.getStyleNames(); names.hasMoreElements();) {
			Style style = styleContext.getStyle((String) names.nextElement());
			if (follow) {
				style.addChangeListener(styleFollower);
			} else {
				style.removeChangeListener(styleFollower);
			}
		}
	}

	public void addPreTokenizerLister(DocumentPreTokenizerListener l) {
		preTokenizerListeners.add(l);
	}

	public void removePreTokenizerLister(DocumentPreTokenizerListener l) {
		preTokenizerListeners.remove(l);
	}

	/* Text changes, their undo and redo all pass here, under the write lock, before the listeners hear them. */
	@Override
	protected void fireInsertUpdate(DocumentEvent e) {
		for (DocumentPreTokenizerListener l : new ArrayList<>(preTokenizerListeners)) {
			l.insertUpdate(e);
		}
		linesChanged(e);
		super.fireInsertUpdate(e);
	}

	@Override
	protected void fireRemoveUpdate(DocumentEvent e) {
		for (DocumentPreTokenizerListener l : new ArrayList<>(preTokenizerListeners)) {
			l.removeUpdate(e);
		}
		linesChanged(e);
		super.fireRemoveUpdate(e);
	}

	/** Follows the line elements the change replaced, then tokenizes the changed lines and those after them. */
	private void linesChanged(DocumentEvent chng) {
		Element root = getDefaultRootElement();
		DocumentEvent.ElementChange ec = chng.getChange(root);
		int first = root.getElementIndex(chng.getOffset()), last = first;
		if (ec != null) {
			first = ec.getIndex();
			lineTokens.subList(first, first + ec.getChildrenRemoved().length).clear();
			lineTokens.addAll(first, Collections.nCopies(ec.getChildrenAdded().length, null));
			last = first + ec.getChildrenAdded().length - 1;
		}
		tokenize(first, last);
	}

	/** Tokenizes lines first..last, then the next lines until a line's end state is the one it had before. */
	private void tokenize(int first, int last) {
		Element root = getDefaultRootElement();
		S state = first > 0 ? lineTokens.get(first - 1).getState() : null;
		Segment text = new Segment();
		for (int i = first; i < lineTokens.size(); i++) {
			Element line = root.getElement(i);
			TokenSet<S> old = lineTokens.get(i), tokens;
			if (tokenizer == null) {
				tokens = new DefaultTokenSet<>();
			} else {
				try {
					getText(line.getStartOffset(), line.getEndOffset() - 1 - line.getStartOffset(), text);
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
				tokens = tokenizer.tokenizeLine(state, text.array, text.offset, text.count, line.getStartOffset());
			}
			lineTokens.set(i, tokens);
			if (i >= last && old != null && Objects.equals(old.getState(), tokens.getState())) {
				break;
			}
			state = tokens.getState();
		}
	}

	/** The tokens of a line, their offsets relative to the line's start. */
	TokenSet<S> getLineTokens(int line) {
		return lineTokens.get(line);
	}

	/** The token at the position (at a line's end, the line's last token). */
	public TokenInfo getTokenInfoForPosition(int position) {
		return getTokenWalkerForPosition(position);
	}

	/** A walker over the document's tokens, starting at the token at the position. */
	public TokenWalker getTokenWalkerForPosition(int position) {
		int line = getDefaultRootElement().getElementIndex(position);
		int inLine = position - getDefaultRootElement().getElement(line).getStartOffset();
		TokenSet<S> tokens = lineTokens.get(line);
		int index = 0;
		while (index < tokens.getTokenCount() - 1 && tokens.getTokenEndOffset(index) <= inLine) {
			index++;
		}
		return new TokenWalker(this, line, index);
	}
}
