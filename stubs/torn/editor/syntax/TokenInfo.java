// Stand-in for the maker's syntax framework: one token of a SyntaxDocument.
package torn.editor.syntax;

public interface TokenInfo {
	int getTokenStartOffset();

	int getTokenLength();

	int getTokenType();

	/** The style name the tokenizer gives the token's type. */
	String getTokenStyle();

	String getTokenText();
}
