package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringWithPalioBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptSingleLineCommentBlockFinder;

/**
 * Groovy code of a Groovy object: code blocks (with their // comments, which BlockTokenizer colours),
 * strings and /* *&#47; comments.
 */
public class GroovyLanguageBlockFinder extends BlockFinder {

	/** The blocks of the whole line. */
	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		// The whole line is handed to findNext with the type 22067.
		return findNext(context, text, offset, length, 22067);
	}

	/** Code up to the next string or comment, and that string or comment. */
	public static List<LanguageBlock> findCode(ParagraphContext context, char[] text, int offset, int length) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			char c = text[i];
			// A // ends the scan, so the rest of the line, comment included, stays in the one
			// 22067 code block.
			if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end)) {
				break;
			}
			if (c == '"' || c == '\'' || JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end)) {
				add(blocks, offset, i, 22067);
				BlockFinder finder = c == '"' ? new DoubleStringWithPalioBlockFinder()
						: c == '\'' ? new SingleStringBlockFinder() : new JavaScriptMultiLineCommentBlockFinder();
				// Passing 22067 makes the comment finder use its Groovy comment type.
				blocks.addAll(finder.findBlocks(context, text, i, end - i, 22067));
				return blocks;
			}
		}
		add(blocks, offset, end, 22067);
		return blocks;
	}
}
