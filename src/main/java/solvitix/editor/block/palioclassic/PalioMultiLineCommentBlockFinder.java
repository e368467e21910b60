/*
 * Detects the dollar-slash-star opener and lets the inherited findComment mark the comment as
 * PALIO_COMMENT, passing 3 and true where the JavaScript finders pass 2 or 0 and false.
 */
package solvitix.editor.block.palioclassic;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

/**
 * A $/* ... *&#47; Palio comment, which may span lines.
 */
public class PalioMultiLineCommentBlockFinder extends BlockFinder {

	public static boolean isMultilineCommentStart(char[] text, int i, int n) {
		// All three characters must lie before n, so an opener cut off by the range's end is not
		// matched.
		return i + 2 < n && text[i] == '$' && text[i + 1] == '/' && text[i + 2] == '*';
	}

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		return findComment(context, text, offset, length, PALIO_COMMENT, 3, true);
	}
}
