package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.javascript.JavaScriptSingleLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

/**
 * Palio code started by the '$' at text[offset]: a comment, ${ SuperPalio }, $#params(...), or a method,
 * operator, variable or object, whose parenthesised arguments (which may span lines) findInside goes through.
 */
public class NestedPalioBlockFinder extends BlockFinder {
	/**
	 * The characters an operator after '$' may consist of.
	 */
	private static final String OPERATORS = "=!&|?:<>+-*/%#^~";

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		// i starts after the '$'.
		int end = offset + length, i = offset + 1;
		// Comments also start with '$', so they are checked first.
		if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, offset, end)) {
			return new PalioMultiLineCommentBlockFinder().findBlocks(context, text, offset, length, objectType);
		}
		if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, offset, end)) {
			return new PalioSingleLineCommentBlockFinder().findBlocks(context, text, offset, length, objectType);
		}
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		// "${" opens SuperPalio. This block is just those two characters, and findInside carries
		// on.
		if (i < end && text[i] == '{') {
			context.forceAddSuperPalioContext(28085);
			add(blocks, offset, i + 1, 28085);
			return blocks;
		}
		// One of @ * # may precede the name, as in "$#params".
		if (i < end && "@*#".indexOf(text[i]) >= 0) {
			i++;
		}
		int nameStart = i;
		while (i < end && (Character.isLetterOrDigit(text[i]) || text[i] == '_' || text[i] == '.')) {
			i++;
		}
		// No name: an operator run is taken instead, e.g. "$==".
		if (i == nameStart) {
			while (i < end && OPERATORS.indexOf(text[i]) >= 0) {
				i++;
			}
		}
		// '(' opens arguments only after a name or operator, so "$(" does not. The '(' belongs to
		// this block.
		if (i < end && text[i] == '(' && i > offset + 1) {
			context.addServerLexerContext(startsWith(text, offset, end, "$#params(") ? 26079 : 8025);
			i++;
		}
		// Without '(' nothing is pushed and the construct ends here: "$x" is one block of 2.
		add(blocks, offset, i, 8025);
		return blocks;
	}

	/** Continues the Palio construct open in the context: arguments, parameters or SuperPalio code. */
	static LanguageBlockContainer findInside(ParagraphContext context, char[] text, int offset, int length,
			int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		// open is read once; pushes made while scanning do not change how this call reads the rest
		// of the line.
		int end = offset + length, open = context.getLastContextOnServer();
		for (int i = offset; i < end; i++) {
			char c = text[i];
			if (open == 28085) {
				// Strings are skipped whole, so their braces do not count; a backslash skips the
				// next character. An unclosed string runs to the line's end.
				if (c == '"' || c == '\'') {
					while (++i < end && text[i] != c) {
						i += text[i] == '\\' ? 1 : 0;
					}
				} else if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end)) {
					// A // ends the scan, and the rest of the line joins the SuperPalio block.
					break;
				} else if (c == '{') {
					// Pushes a brace and then SuperPalio, so the matching '}' pops both.
					context.forceAddBraceContext(52157);
					context.forceAddSuperPalioContext(28085);
				} else if (c == '}') {
					boolean nested = context.isAnyNestedLeftBraceUnderSuperPalio();
					context.removeLastContextFromServer();
					if (nested) {
						context.removeLastContextFromServer();
					} else {
						return closed(blocks, offset, i + 1, 28085);
					}
				}
			} else if (open == 26079) {
				// The parameter list ends at the first ')'; nested parentheses are not counted.
				if (c == ')') {
					context.removeLastContextFromServer();
					return closed(blocks, offset, i + 1, 26079);
				}
			} else if (c == '(') {
				// Nested '(' are pushed so each ')' pairs up: "$f(a(b))" ends at the second ')'.
				context.addServerLexerContext(8025);
			} else if (c == ')') {
				context.removeLastContextFromServer();
				if (context.getLastContextOnServer() != 8025) {
					return closed(blocks, offset, i + 1, 8025);
				}
			} else if (c == '"' || c == '\'' || c == '$' || c == '{') {
				// A string, nested Palio or brace ends the current block. The stack keeps the open
				// construct, so findNext returns to it afterwards.
				add(blocks, offset, i, 8025);
				BlockFinder finder = c == '"' ? new DoubleStringWithPalioBlockFinder()
						: c == '\'' ? new SingleStringBlockFinder()
								: c == '{' ? new BraceBlockFinder() : new NestedPalioBlockFinder();
				blocks.addAll(finder.findBlocks(context, text, i, end - i, objectType));
				return blocks;
			}
		}
		// The construct runs past the line; the block takes the open type and goes on next line.
		add(blocks, offset, end, open);
		return blocks;
	}

	private static LanguageBlockContainer closed(LanguageBlockContainer blocks, int start, int stop, int type) {
		add(blocks, start, stop, type);
		return blocks;
	}
}
