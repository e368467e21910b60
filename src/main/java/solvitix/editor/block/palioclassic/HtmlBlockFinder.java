/*
 * Splits a line of HTML into typed blocks, scanning left to right while a mode read from the
 * browser context stack says whether it is in text, a tag or an HTML comment. Each tag or comment
 * opener pushes a context and each closer pops one, so a tag or comment left open carries over to
 * the next line. On a single '$', a quote inside a tag, a script start tag's '>' or a '}' that
 * closes a Palio block, the call hands the rest on or returns early.
 */
package solvitix.editor.block.palioclassic;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringWithPalioBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;

/**
 * The HTML of a Palio object: text, tags with their attributes and values, comments and the Palio code in them.
 * A script tag's content goes to NestedJavaScriptBlockFinder; a '}' ends the Palio block argument it is in.
 */
public class HtmlBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int end = offset + length, start = offset, i = offset, mode = context.getLastContextOnBrowser();
		while (i < end) {
			char c = text[i];
			// TAG and SCRIPT_TAG both colour as TAG, and any context other than a tag or comment
			// colours as HTML.
			int type = mode == HTML_COMMENT ? mode : mode == TAG || mode == SCRIPT_TAG ? TAG : HTML;
			BlockFinder nested = null;
			// A doubled '$' is stepped over as two plain characters, so it never starts Palio
			// code.
			if (c == '$' && i + 1 < end && text[i + 1] == '$') {
				i += 2;
				continue;
			} else if (c == '$') {
				nested = new NestedPalioBlockFinder();
			} else if (type == HTML_COMMENT) {
				if (!startsWith(text, i, end, "-->")) {
					i++;
					continue;
				}
				// The comment block runs from its opener through the three closing characters, and
				// the pop lets the mode re-read below fall back to the enclosing context.
				add(blocks, start, i += 3, type);
				context.removeLastContextFromBrowser();
			} else if (type == TAG) {
				boolean close = startsWith(text, i, end, "/>");
				if (c == '>' || close) {
					add(blocks, start, i, type);
					add(blocks, i, i += close ? 2 : 1, TAG_MARKER);
					context.removeLastContextFromBrowser();
					// Only an opening script tag closed by '>' pushes SCRIPT and returns, leaving
					// the rest of the line unscanned here; '/>' leaves no content to push for.
					if (mode == SCRIPT_TAG && !close) {
						context.addBrowserLexerContext(SCRIPT);
						return blocks;
					}
				} else if (c == '"' || c == '\'') {
					nested = c == '"' ? new DoubleStringWithPalioBlockFinder() : new SingleStringBlockFinder();
				} else if (Character.isLetter(c)) {
					add(blocks, start, i, type);
					add(blocks, i, i = nameEnd(text, i, end), HTML_ATTRIBUTE);
				} else {
					i++;
					continue;
				}
			} else if (c == '}' && context.getLastContextOnServer() == 52157) {
				add(blocks, start, i, type);
				add(blocks, i, ++i, 52157);
				context.removeLastContextFromServer();
				return blocks;
			} else if (startsWith(text, i, end, "<!--")) {
				add(blocks, start, i, type);
				context.addBrowserLexerContext(HTML_COMMENT);
				start = i;
				i += 4;
				mode = HTML_COMMENT;
				continue;
			} else if (c == '<' && i + 1 < end && (Character.isLetter(text[i + 1]) || text[i + 1] == '/')) {
				add(blocks, start, i, type);
				int name = i + (text[i + 1] == '/' ? 2 : 1);
				add(blocks, i, name, TAG_MARKER);
				add(blocks, name, i = nameEnd(text, name, end), HTML_TAG);
				// Only '<' right before a six-letter name equal to script gives SCRIPT_TAG;
				// '</script' or a name like scripts gets TAG.
				boolean script = text[name - 1] == '<' && i - name == 6 && startsWith(text, name, end, "script");
				context.addBrowserLexerContext(script ? SCRIPT_TAG : TAG);
			} else {
				i++;
				continue;
			}
			if (nested != null) {
				add(blocks, start, i, type);
				blocks.addAll(nested.findBlocks(context, text, i, end - i, objectType));
				return blocks;
			}
			// The next block starts after the token just handled, and the mode is re-read because
			// the stack may have changed.
			start = i;
			mode = context.getLastContextOnBrowser();
		}
		add(blocks, start, end, mode == HTML_COMMENT ? mode : mode == TAG || mode == SCRIPT_TAG ? TAG : HTML);
		return blocks;
	}

	private static int nameEnd(char[] text, int i, int end) {
		// Stops at the first character that is not a letter, digit, '-', ':' or '_'; for data-x=1
		// from 0 it returns 6.
		while (i < end && (Character.isLetterOrDigit(text[i]) || text[i] == '-' || text[i] == ':' || text[i] == '_')) {
			i++;
		}
		return i;
	}
}
