/*
 * Runs the parent's lexical tokenization, then retypes plain JavaScript name tokens to 32099 in
 * place.
 */
package solvitix.editor;

import solvitix.editor.block.BlockFinder;

import torn.editor.syntax.DefaultTokenSet;

/**
 * The Palio tokenizer with a second pass over the tokens: a JavaScript name right before '(' is a method.
 */
public class PalioTwoLevelSemanticTokenizer extends PalioTwoLevelLexicalTokenizer {

	public PalioTwoLevelSemanticTokenizer() {
	}

	protected PalioTwoLevelSemanticTokenizer(int objectType) {
		super(objectType);
	}

	@Override
	public DefaultTokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset,
			int length, int absoluteOffset) {
		DefaultTokenSet<ParagraphContext> tokens = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset);
		for (int i = 0; i + 1 < tokens.getTokenCount(); i++) {
			// Start offsets are line-relative, hence offset +. Only the next token's first
			// character counts: "alert(x)" marks "alert", but "alert (x)" does not, as the next
			// token is " (". Keywords (32098) are never retyped.
			if (tokens.getTokenType(i) == BlockFinder.JAVASCRIPT && Character.isJavaIdentifierStart(text[offset + tokens.getTokenStartOffset(i)])
					&& text[offset + tokens.getTokenStartOffset(i + 1)] == '(') {
				tokens.setTokenType(i, 32099);
			}
		}
		return tokens;
	}
}
