/*
 * Converts one line's language blocks into editor tokens added to a DefaultTokenSet by length
 * alone, so blocks must arrive in order and each block's tokens must cover exactly its span.
 * Palio, parameter and SuperPalio blocks run through lex, which lexes only the block's range with
 * PalioLexer and maps each lexer type by a per-language function. Groovy and script blocks run
 * through the hand-written word scan of tokenizeWords.
 */
package solvitix.editor;

import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

import pl.com.torn.jpalio.grammar.PalioLexer;
import solvitix.editor.block.ANTLRBlockStream;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.DefaultTokenSet;

/**
 * Turns language blocks into tokens: Palio, Palio parameter and SuperPalio blocks through the Palio lexer,
 * Groovy and JavaScript blocks word by word; other blocks are one token of their type.
 */
public class BlockTokenizer {
	/**
	 * Used for Groovy (22067) blocks, so Groovy words such as def, as, in and trait sit beside the
	 * Java ones.
	 */
	private static final Set<String> JAVA_KEYWORDS = Set.of("abstract", "as", "assert", "boolean", "break", "byte",
			"case", "catch", "char", "class", "const", "continue", "def", "default", "do", "double", "else", "enum",
			"extends", "false", "final", "finally", "float", "for", "goto", "if", "implements", "import", "in",
			"instanceof", "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
			"public", "return", "short", "static", "super", "switch", "synchronized", "this", "throw", "throws",
			"trait", "transient", "true", "try", "void", "volatile", "while");
	private static final Set<String> JAVASCRIPT_KEYWORDS = Set.of("break", "case", "catch", "class", "const",
			"continue", "debugger", "default", "delete", "do", "else", "export", "extends", "false", "finally", "for",
			"function", "if", "import", "in", "instanceof", "let", "new", "null", "return", "super", "switch", "this",
			"throw", "true", "try", "typeof", "undefined", "var", "void", "while", "with", "yield");
	/** Palio lexer types to SuperPalio token offsets (from 28085), where they differ from the Palio ones. */
	private static final int[][] SUPER_PALIO_TYPES = { { PalioLexer.METHOD, 40 }, { PalioLexer.VAR_METHOD, 41 },
			{ PalioLexer.LOCAL_VAR, 43 }, { PalioLexer.GLOBAL_VAR, 44 }, { PalioLexer.OPERATOR, 75 },
			{ PalioLexer.LITERAL, 23 } };

	/** Comment blocks whose type is a comment context get the comment token type. */
	public void changeCommentBlocksIntoCommentTokens(List<LanguageBlock> blocks) {
		for (LanguageBlock block : blocks) {
			// Only PALIO_COMMENT is retyped; 8034 matches no case in tokenizeBlocks, so such a
			// comment later becomes one token of its full length.
			if (block.getLanguageType() == BlockFinder.PALIO_COMMENT) {
				block.setLanguageType(8034);
			}
		}
	}

	/** Adds the tokens of every block, each by the tokenizer of its language. */
	public void tokenizeBlocks(char[] text, List<LanguageBlock> blocks, DefaultTokenSet<?> tokens) {
		for (LanguageBlock block : blocks) {
			switch (block.getLanguageType()) {
			case 8025 -> tokenizePalioBlock(text, block, tokens);
			case 26079 -> tokenizePalioParameterBlock(text, block, tokens);
			case 22067 -> tokenizeJavaBlock(text, block, tokens);
			case 28085 -> tokenizeSuperPalioBlock(text, block, tokens);
			case BlockFinder.SCRIPT, BlockFinder.JAVASCRIPT -> tokenizeWords(text, block, tokens, JAVASCRIPT_KEYWORDS,
					BlockFinder.JAVASCRIPT, 32098, false);
			// HTML, strings, comments, braces, regexes and all other types become one token
			// spanning the block.
			default -> tokens.safeAddToken(block.getBlockLength(), block.getLanguageType());
			}
		}
	}

	/** Palio code: each lexer token becomes 8025 + its type. */
	public void tokenizePalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens) {
		lex(text, block, tokens, t -> 8025 + t.getType());
	}

	/** Declared parameters: types, numbers, keywords and commas. */
	public void tokenizePalioParameterBlock(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens) {
		// E.g. "Long a, 5": NAME "Long" starts upper case → 26104, "a" → 26085, the COMMA → 26127,
		// LITERAL "5" starts with a digit → 26110; other literals → 26111, any other token →
		// 26085.
		lex(text, block, tokens, t -> t.getType() == PalioLexer.COMMA ? 26127
				: t.getType() == PalioLexer.LITERAL ? Character.isDigit(t.getText().charAt(0)) ? 26110 : 26111
						: t.getType() == PalioLexer.NAME && Character.isUpperCase(t.getText().charAt(0)) ? 26104 : 26085);
	}

	/** SuperPalio code: each lexer token becomes 28085 + its SuperPalio offset. */
	public void tokenizeSuperPalioBlock(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens) {
		lex(text, block, tokens, t -> {
			// The first matching pair wins, e.g. PalioLexer.METHOD → 28085 + 40 = 28125; unlisted
			// types keep the same offset the Palio tokenizer adds to 8025.
			for (int[] pair : SUPER_PALIO_TYPES) {
				if (pair[0] == t.getType()) {
					return 28085 + pair[1];
				}
			}
			return 28085 + t.getType();
		});
	}

	/** Groovy code: keywords and // comments. */
	public void tokenizeJavaBlock(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens) {
		tokenizeWords(text, block, tokens, JAVA_KEYWORDS, 22067, 22130, true);
	}

	private static void tokenizeWords(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens, Set<String> keywords,
			int type, int keywordType, boolean lineComments) {
		int i = block.getBlockStart(), end = i + block.getBlockLength();
		while (i < end) {
			// j starts one past i, so each pass emits at least one character and the loop always
			// advances.
			int j = i + 1, tokenType = type;
			// E.g. Groovy "if(x) // c": "if" 22130, "(" 22067, "x" 22067, ") " 22067, then "// c"
			// to the block's end as 22076.
			if (lineComments && text[i] == '/' && j < end && text[j] == '/') {
				j = end;
				tokenType = 22076;
			} else if (Character.isJavaIdentifierStart(text[i])) {
				while (j < end && Character.isJavaIdentifierPart(text[j])) {
					j++;
				}
				tokenType = keywords.contains(new String(text, i, j - i)) ? keywordType : type;
			} else {
				// Stops before an identifier start and, with line comments on, before a "//" so
				// the branch above takes it; digits don't start identifiers, so "1ab" splits into
				// "1" and "ab".
				while (j < end && !Character.isJavaIdentifierStart(text[j])
						&& !(lineComments && text[j] == '/' && j + 1 < end && text[j + 1] == '/')) {
					j++;
				}
			}
			tokens.safeAddToken(j - i, tokenType);
			i = j;
		}
	}

	private static void lex(char[] text, LanguageBlock block, DefaultTokenSet<?> tokens, ToIntFunction<Token> type) {
		PalioLexer lexer = new PalioLexer(new ANTLRBlockStream(text, block.getBlockStart(), block.getBlockLength()));
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF; t = lexer.nextToken()) {
			CommonToken token = (CommonToken) t;
			// Start and stop indexes are inclusive: start 4, stop 9 gives 6 characters.
			tokens.safeAddToken(token.getStopIndex() - token.getStartIndex() + 1, type.applyAsInt(t));
		}
	}
}
