/*
 * Each line is split by BlockFinder.findNext, starting from a copy of the previous line's context.
 * The inherited blockTokenizer turns the blocks into tokens, and the context left at the line's
 * end is stored as the token set's state. objectType picks the block finder used outside any open
 * construct.
 */
package solvitix.editor;

import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.DefaultTokenSet;

/**
 * Tokenizes the lines of a Palio object (HTML with Palio code and JavaScript); subclasses tokenize
 * JavaScript or CSS. Its state is the ParagraphContext of the constructs open at a line's end.
 */
public class PalioTwoLevelLexicalTokenizer extends GroovyTwoLevelLexicalTokenizer {
	protected final int objectType;

	public PalioTwoLevelLexicalTokenizer() {
		this(8025);
	}

	/** @param objectType 8025 Palio object, BlockFinder.JAVASCRIPT or BlockFinder.CSS */
	protected PalioTwoLevelLexicalTokenizer(int objectType) {
		this.objectType = objectType;
		// Parallel with types below, 18 entries each: types[i] gets styles[i], e.g. 32098 →
		// "JavaScriptKeyword", CSS_PROPERTY → "HtmlAttribute".
		String[] styles = { "HtmlDefault", "TagMarker", "HtmlTag", "HtmlAttribute", "HtmlComment", "HtmlDefault",
				"JavaScriptDefault", "JavaScriptKeyword", "JavaScriptMethod",
				"JavaScriptComment", "HtmlTag", "Default", "HtmlComment", "HtmlAttribute", "StringDefault",
				"StringDefault", "StringDefault", PalioDefault };
		int[] types = { BlockFinder.HTML, BlockFinder.TAG_MARKER, BlockFinder.HTML_TAG, BlockFinder.HTML_ATTRIBUTE,
				BlockFinder.HTML_COMMENT, BlockFinder.TAG,
				BlockFinder.JAVASCRIPT, 32098, 32099, BlockFinder.JAVASCRIPT_COMMENT, BlockFinder.CSS,
				BlockFinder.CSS_RULE, BlockFinder.CSS_COMMENT, BlockFinder.CSS_PROPERTY, BlockFinder.PALIO_SINGLE_STRING,
				8025 + pl.com.torn.jpalio.grammar.PalioLexer.STRING, 28085 + pl.com.torn.jpalio.grammar.PalioLexer.STRING,
				52157 };
		for (int i = 0; i < types.length; i++) {
			styleNames.put(types[i], styles[i]);
		}
	}

	@Override
	public DefaultTokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset,
			int length, int absoluteOffset) {
		// A copy, so pushes and pops while finding blocks leave the previous line's state
		// untouched; the first line starts empty.
		ParagraphContext context = lineContext == null ? new ParagraphContext() : new ParagraphContext(lineContext);
		List<LanguageBlock> blocks = BlockFinder.findNext(context, text, offset, length, objectType);
		blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
		DefaultTokenSet<ParagraphContext> tokens = new DefaultTokenSet<>();
		blockTokenizer.tokenizeBlocks(text, blocks, tokens);
		int count = tokens.getTokenCount();
		// Pads the line with a type-0 token from the last token's end: length 20 with tokens
		// ending at 14 adds 6 characters, and with no tokens the whole line.
		tokens.safeAddToken(length - (count > 0 ? tokens.getTokenEndOffset(count - 1) : 0), 0);
		tokens.setState(context);
		return tokens;
	}

	/** Model elements may be typed -1 (invalid) or -2 (deprecated). */
	@Override
	public String getStyleName(int tokenType) {
		return tokenType == -1 ? "ErrorInCode" : tokenType == -2 ? "DeprecatedCode" : super.getStyleName(tokenType);
	}
}
