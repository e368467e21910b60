/*
 * Detects a dollar followed by a double slash and has findComment mark the rest as a PALIO_COMMENT
 * block.
 */
package solvitix.editor.block.palioclassic;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

/**
 * A $// Palio comment, to the line's end.
 */
public class PalioSingleLineCommentBlockFinder extends BlockFinder {

	public static boolean isSingleLineCommentStart(char[] text, int i, int n) {
		// The i + 2 < n test comes first, so a '$' or '$/' at the range's end is never read past
		// n.
		return i + 2 < n && text[i] == '$' && text[i + 1] == '/' && text[i + 2] == '/';
	}

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		return findComment(context, text, offset, length, PALIO_COMMENT, 0, true);
	}
}
