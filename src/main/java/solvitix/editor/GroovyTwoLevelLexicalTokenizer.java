/*
 * Tokenizes one line of text in two levels: a GroovyLanguageBlockFinder first splits the line into
 * language blocks, then each block is either split into finer tokens by the shared BlockTokenizer
 * or emitted as a single token of its block type. tokenizeLine keeps its working results in
 * instance fields, so one instance should tokenize only one line at a time. The line's ending
 * context is copied into the state of the returned token set. getStyleName turns token types into
 * style names, first through an explicit map and then through per-language numeric ranges.
 */
package solvitix.editor;

import java.util.HashMap;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.groovy.GroovyLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.Tokenizer;

public class GroovyTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {
	/**
	 * Exclusive upper bound on token types; getStyleName rejects anything at or above it.
	 */
	protected final int tokenTypeCount = 68206;
	protected BlockTokenizer blockTokenizer;


	/**
	 * Maps token types to style names.
	 */
	protected final HashMap<Integer, String> styleNames;
	/**
	 * Token set of the line currently being tokenized; it is reassigned at the start of every
	 * tokenizeLine call and is filled by TokenizeBlocks and the BlockTokenizer.
	 */
	protected DefaultTokenSet<ParagraphContext> paragraphFullContext;
	protected ParagraphContext lineParagraphContext;

	/**
	 * Style names that getStyleName can return, either from the map or as a range fallback.
	 */
	public static final String NoLanguageDefault = "NoLanguageDefault";
	public static final String PalioDefault = "PalioDefault";
	public static final String JavaDefault = "JavaDefault";
	public static final String SuperPalioDefault = "SuperPalioDefault";
	public static final String PalioParameterDefault = "PalioParameterDefault";
	public static final String JavaKeyword = "JavaKeyword";
	public static final String JavaComment = "JavaComment";
	public static final String PalioComment = "PalioComment";
	public static final String PalioOperator = "PalioOperator";
	public static final String PalioTypes = "PalioTypes";
	public static final String PalioObjectCode = "PalioObjectCode";
	public static final String PalioObjectID = "PalioObjectID";
	public static final String PalioMethod = "PalioMethod";
	public static final String PalioParameterDate = "PalioParameterDate";
	public static final String PalioParameterNumber = "PalioParameterNumber";
	public static final String PalioParameterKeyword = "PalioParameterKeyword";
	public static final String PalioParameterComma = "PalioParameterComma";
	public static final String PalioGlobalVariable = "PalioGlobalVariable";
	public static final String PalioLocalVariable = "PalioLocalVariable";

	protected final DefaultTokenSet getParagraphFullContext() {
		DefaultTokenSet _paragraphFullContext = paragraphFullContext.copy();
		paragraphFullContext.clear();
		return _paragraphFullContext;
	}

	@Override
	public DefaultTokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset) {
		ParagraphContext paragraphContext;

		// A null context is replaced by a newly built default ParagraphContext, so the rest of the
		// method always has a context to copy.
		if (lineContext == null) {
			paragraphContext = new ParagraphContext();
		} else {
			paragraphContext = lineContext;
		}

		paragraphFullContext = new DefaultTokenSet<>();
		// The block finder works on this new context built from the incoming one, and its fields
		// are read back at the end as the line's ending state.
		lineParagraphContext = new ParagraphContext(paragraphContext);

		LanguageBlockContainer blocks = (LanguageBlockContainer) new GroovyLanguageBlockFinder().findBlocks(lineParagraphContext, text, offset, length, 22067);
		
		// Called before TokenizeBlocks, which dispatches on each block's language type.
		blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
		TokenizeBlocks(text, blocks);

		// Example: if length is 40 and the last token ends at offset 32, lenleft is 8, and one
		// default token of length 8 is appended. With no tokens, the whole length is used. If the
		// tokens already reach the line end, nothing is added.
		int i = paragraphFullContext.getTokenCount();
		int lenleft = length;

		if (i - 1 >= 0) {
			lenleft += -(paragraphFullContext.getTokenEndOffset(i - 1));
		}

		// the rest of the line not covered by tokens becomes a default token
		if (lenleft > 0) {
			paragraphFullContext.safeAddToken(lenleft, 0);
		}

		// Creates a state when none was set on the token set, so that the four setters below have
		// a target.
		if (paragraphFullContext.getState() == null) {
			paragraphFullContext.setState(new ParagraphContext());
		}

		paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
		paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
		paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
		paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());

		return paragraphFullContext;
	}

	private void TestTokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
		for (LanguageBlock block : blocks) {
			paragraphFullContext.safeAddToken(block.getBlockLength(), block.getLanguageType());
		}
	}

	/**
	 * Blocks are handled in order, so tokens are appended left to right. A block of any type not
	 * listed here becomes one token typed with its block type, which getStyleName must then
	 * resolve, for example the string types mapped to StringDefault.
	 */
	private void TokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
		for (LanguageBlock block : blocks) {
			if (block.getLanguageType() == 8025) { // Palio block
				blockTokenizer.tokenizePalioBlock(text, block, paragraphFullContext);
			} else if (block.getLanguageType() == 26079) { // Palio parameter block
				blockTokenizer.tokenizePalioParameterBlock(text, block, paragraphFullContext);
			} else if (block.getLanguageType() == 22067) { // Java block
				blockTokenizer.tokenizeJavaBlock(text, block, paragraphFullContext);
			} else if (block.getLanguageType() == 28085) { // SuperPalio block
				blockTokenizer.tokenizeSuperPalioBlock(text, block, paragraphFullContext);
			} else {
				paragraphFullContext.safeAddToken(block.getBlockLength(), block.getLanguageType());
			}
		}
	}

	@Override
	public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
		if (tokenType < 0 || tokenType >= tokenTypeCount) {
			throw new IllegalArgumentException("Bad token type");
		}

		String styleName = styleNames.get(tokenType);

		if (styleName == null) {
			if (tokenType < 10030 && tokenType > 8030) {
				styleName = PalioDefault;
			} else if (tokenType < 28084 && tokenType >= 26084) {
				styleName = PalioParameterDefault;
			} else if (tokenType < 24072 && tokenType > 22072) {
				styleName = JavaDefault;
			} else if (tokenType < 30090 && tokenType > 28090) {
				styleName = SuperPalioDefault;
			} else {
				styleName = "Default";
			}
		}

		return styleName;
	}

	@Override
	public final int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Several types share one style: 28125 and 28126 both give PalioMethod, and the 8xxx group
	 * repeats the 28xxx group's style names. The single BlockTokenizer is created last and is
	 * reused for every line.
	 */
	public GroovyTwoLevelLexicalTokenizer() {
		super();

		styleNames = new HashMap<>(80); // 0.75 default load => 60 items
		styleNames.put(1, NoLanguageDefault);
		styleNames.put(22067, JavaDefault);
		styleNames.put(8025, PalioDefault);

		styleNames.put(26079, "StringDefault");
		styleNames.put(28085, SuperPalioDefault);
		styleNames.put(BlockFinder.SINGLE_STRING, "StringDefault");
		styleNames.put(BlockFinder.DOUBLE_STRING, "StringDefault");
		styleNames.put(BlockFinder.PALIO_STRING, "StringDefault");
		styleNames.put(20061, "StringDefault");
		styleNames.put(64193, "RegexDefault");
		styleNames.put(52157, "corrector");

		styleNames.put(22076, JavaComment);
		styleNames.put(22130, JavaKeyword);

		styleNames.put(28094, PalioComment);
		styleNames.put(28160, PalioOperator);
		styleNames.put(28108, PalioTypes);
		styleNames.put(28100, PalioObjectCode);
		styleNames.put(28101, PalioObjectID);

		styleNames.put(28125, PalioMethod);
		styleNames.put(28126, PalioMethod);
		styleNames.put(28129, PalioGlobalVariable);
		styleNames.put(28128, PalioLocalVariable);

		styleNames.put(8034, PalioComment);
		styleNames.put(8071, PalioOperator);
		styleNames.put(8088, PalioTypes);
		styleNames.put(8040, PalioObjectCode);
		styleNames.put(8041, PalioObjectID);

		styleNames.put(8045, PalioMethod);
		styleNames.put(8046, PalioMethod);
		styleNames.put(8049, PalioGlobalVariable);
		styleNames.put(8048, PalioLocalVariable);

		styleNames.put(26104, PalioTypes);
		styleNames.put(26108, PalioParameterDate);
		styleNames.put(26111, PalioParameterKeyword);
		styleNames.put(26110, PalioParameterNumber);
		styleNames.put(26127, PalioParameterComma);

		blockTokenizer = new BlockTokenizer();
	}

	public String toString() {
		return "GroovyTwoLevelLexicalTokenizer[]";
	}

}
