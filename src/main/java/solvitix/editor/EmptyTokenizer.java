/*
 * Implements a tokenizer that does no highlighting: each line becomes one token of type 0 covering
 * its whole length, and every token type maps to the Default style.
 */
package solvitix.editor;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class EmptyTokenizer implements Tokenizer<ParagraphContext> {
	protected DefaultTokenSet line = new DefaultTokenSet();

	protected DefaultTokenSet getTokens() {
		DefaultTokenSet _line = line.copy();
		line.clear();
		return _line;
	}

	/**
	 * Ignores lineContext and builds a fresh token set on every call, so no state passes from one
	 * line to the next.
	 */
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset) {
		DefaultTokenSet<ParagraphContext> paragraphFullContext = new DefaultTokenSet<>();

		// the whole line is a single default token
		paragraphFullContext.safeAddToken(length, 0);

		return paragraphFullContext;
	}

	public String getStyleName(int tokenType) {
		return "Default";
	}

	public int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}

}
