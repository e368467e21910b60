package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * The brace at text[offset]: a JavaScript brace (NestedJavaScriptBlockFinder has just added or uncovered the
 * JavaScript context) or the brace of a Palio block argument, whose content is HTML (or the script around it).
 */
public class BraceBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		// Read before the stack changes below.
		boolean javaScript = context.getLastContextOnBrowser() == JAVASCRIPT;
		int type = JAVASCRIPT;
		if (text[offset] == '{') {
			if (javaScript) {
				// A brace inside JavaScript is pushed on the browser stack and stays typed
				// JAVASCRIPT.
				context.addBrowserLexerContext(52157);
			} else {
				// Otherwise it is the brace of a Palio block argument, typed 52157.
				context.forceAddBraceContext(type = 52157);
			}
		} else if (javaScript) {
			context.removeLastContextFromBrowser();
		} else {
			if (objectType == 8025) {
				context.addBrowserLexerContext(SCRIPT); // the script context just taken off goes back
			}
			if (context.getLastContextOnServer() == 52157) {
				context.removeLastContextFromServer(); // the brace ends a Palio block argument
				type = 52157;
			}
		}
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		// Always exactly one one-character block.
		add(blocks, offset, offset + 1, type);
		return blocks;
	}
}
