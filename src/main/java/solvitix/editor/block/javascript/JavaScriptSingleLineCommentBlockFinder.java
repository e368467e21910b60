/*
 * Detects a double-slash opener and lets findComment mark the rest as a JAVASCRIPT_COMMENT block,
 * whatever the object type.
 */
package solvitix.editor.block.javascript;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

/**
 * A // comment of JavaScript, to the line's end.
 */
public class JavaScriptSingleLineCommentBlockFinder extends BlockFinder {

	/**
	 * Both characters must lie before n, so a '/' at the range's last position is not a start;
	 * GroovyLanguageBlockFinder.findCode stops its code scan here.
	 */
	public static boolean isSingleLineCommentStart(char[] text, int i, int n) {
		return i + 1 < n && text[i] == '/' && text[i + 1] == '/';
	}

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		return findComment(context, text, offset, length, JAVASCRIPT_COMMENT, 0, false);
	}
}
