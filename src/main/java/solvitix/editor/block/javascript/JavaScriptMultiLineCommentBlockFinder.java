/*
 * Recognises a slash-star comment opener and hands the scan of the comment to the inherited
 * findComment, choosing the block type from the caller's object type.
 */
package solvitix.editor.block.javascript;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

/**
 * A /* ... *&#47; comment of JavaScript (or of Groovy code), which may span lines.
 */
public class JavaScriptMultiLineCommentBlockFinder extends BlockFinder {

	public static boolean isMultilineCommentStart(char[] text, int i, int n) {
		return i + 1 < n && text[i] == '/' && text[i + 1] == '*';
	}

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		// Object type 22067 gets block type 22076 and any other type gets JAVASCRIPT_COMMENT, so
		// the comments found for GroovyLanguageBlockFinder are typed apart from JavaScript ones.
		return findComment(context, text, offset, length, objectType == 22067 ? 22076 : JAVASCRIPT_COMMENT,
				2, false);
	}
}
