// Stand-in for the maker's syntax framework: a cursor over the tokens of a SyntaxDocument, line after line.
package torn.editor.syntax;

import javax.swing.text.BadLocationException;

/** On a line without tokens it stands on an empty token of type 0 at the line's start. */
public class TokenWalker implements TokenInfo {
	private final SyntaxDocument<?> document;
	private int line, index;

	TokenWalker(SyntaxDocument<?> document, int line, int index) {
		this.document = document;
		this.line = line;
		this.index = index;
	}

	private TokenSet<?> tokens() {
		return document.getLineTokens(line);
	}

	private boolean empty() {
		return tokens().getTokenCount() == 0;
	}

	/** Moves to the next token, over lines without tokens; false (staying) at the last one. */
	public boolean next() {
		if (index + 1 < tokens().getTokenCount()) {
			index++;
			return true;
		}
		for (int l = line + 1; l < document.getDefaultRootElement().getElementCount(); l++) {
			if (document.getLineTokens(l).getTokenCount() > 0) {
				line = l;
				index = 0;
				return true;
			}
		}
		return false;
	}

	public int getTokenStartOffset() {
		int lineStart = document.getDefaultRootElement().getElement(line).getStartOffset();
		return empty() ? lineStart : lineStart + tokens().getTokenStartOffset(index);
	}

	public int getTokenLength() {
		return empty() ? 0 : tokens().getTokenEndOffset(index) - tokens().getTokenStartOffset(index);
	}

	public int getTokenType() {
		return empty() ? 0 : tokens().getTokenType(index);
	}

	public String getTokenStyle() {
		Tokenizer<?> tokenizer = document.getTokenizer();
		return tokenizer == null ? "Default" : tokenizer.getStyleName(getTokenType());
	}

	public String getTokenText() {
		try {
			return document.getText(getTokenStartOffset(), getTokenLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
