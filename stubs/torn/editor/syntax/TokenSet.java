// Stand-in for the maker's syntax framework: the tokens of one line and its end state.
package torn.editor.syntax;

public interface TokenSet<S extends ParagraphState> {
	int getTokenCount();

	/** Offsets relative to the line's start. */
	int getTokenStartOffset(int index);

	int getTokenEndOffset(int index);

	int getTokenType(int index);

	/** The state at the end of the line. */
	S getState();
}
