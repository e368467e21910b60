/*
 * Splits a span of JavaScript embedded in Palio text into typed blocks. It scans char by char,
 * collecting plain JavaScript into one leading block that starts at offset. At the first comment,
 * '$' construct, string, regex or brace, it closes that block, hands the rest of the range to the
 * matching finder, appends that finder's blocks and returns. Brace handling also pushes or pops
 * the shared paragraph context, so other scans of the same paragraph see the nesting. If no such
 * construct occurs, the whole range becomes one JavaScript block.
 */
package solvitix.editor.block.palioclassic;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.BraceBlockFinder;
import solvitix.editor.block.DoubleStringWithPalioBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.RegexBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptSingleLineCommentBlockFinder;

public class NestedJavaScriptBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, int objectType) {
		// blockStart never moves, and blockLength counts the chars consumed so far. At each
		// hand-off blockStart + blockLength equals i, so the leading block may be empty, e.g. when
		// the range begins with a quote.
		int blockStart = offset;
		int blockLength = 0;
		LanguageBlockContainer blocks = new LanguageBlockContainer();

		for (int i = offset, n = offset + length; i < n; i++) {
			// Comment starts are tested before the single-char cases, so a slash that opens a
			// comment is not taken as a regex. A leading block before a Palio comment is typed
			// SCRIPT; one before a JavaScript comment is typed JAVASCRIPT.
			if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, n)) {
				blocks.add(new LanguageBlock(blockStart, blockLength, SCRIPT));
				blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, n)) {
				blocks.add(new LanguageBlock(blockStart, blockLength, SCRIPT));
				blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, n)) {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, n)) {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '$' && i + 1 < n && text[i + 1] == '$') {
				blockLength += 2;
				i++;
			} else if (text[i] == '$' && i + 1 < n && text[i + 1] == '\\') {
				blockLength += 2;
				i++;
			} else if (text[i] == '\\' && i + 1 < n) {
				blockLength += 2;
				i++;
			} else if (text[i] == '$') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '"') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '\'') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '/' && offset < i - 1 && Character.isDigit(text[i - 1])) {
				blockLength += 1;
			} else if (text[i] == '/' && i + 1 < n && text[i + 1] != ' ') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				blocks.addAll(new RegexBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '{') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				// The JAVASCRIPT context is pushed before BraceBlockFinder runs on the brace, so
				// that finder already sees it.
				paragraphContext.addContext(JAVASCRIPT);
				blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else if (text[i] == '}') {
				blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
				// Pops the innermost context before the closing brace is handed on.
				paragraphContext.removeContext();
				blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
				return blocks;
			} else {
				blockLength++;
			}
		}

		// Reached only when no construct was found; an empty range still yields one zero-length
		// block here.
		blocks.add(new LanguageBlock(blockStart, blockLength, JAVASCRIPT));
		return blocks;
	}

}
