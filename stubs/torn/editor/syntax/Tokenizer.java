// Stand-in for the maker's syntax framework: splits one line of text into typed tokens.
package torn.editor.syntax;

public interface Tokenizer<S extends ParagraphState> {
	/**
	 * Tokenizes text[offset, offset + length) (one line, without its newline) that starts at
	 * absoluteOffset in the document. lineContext is the previous line's end state (null for the first
	 * line). Token offsets of the result are relative to the line's start; its state is the line's end state.
	 */
	TokenSet<S> tokenizeLine(S lineContext, char[] text, int offset, int length, int absoluteOffset);

	/** The style (of the document's StyleContext) that paints tokens of this type. */
	String getStyleName(int tokenType);

	int getMaxTokenType();
}
