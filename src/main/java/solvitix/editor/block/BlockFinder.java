package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.groovy.GroovyLanguageBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.HtmlBlockFinder;
import solvitix.editor.block.palioclassic.NestedJavaScriptBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

/**
 * Splits a part of a line into language blocks. A finder that ends its construct hands the rest of the
 * line on: {@link #findNext} goes on with the finder of the context then open in the ParagraphContext,
 * so constructs left open at a line's end continue on the next line.
 */
public abstract class BlockFinder {
	// Block and context types besides the ones written as numbers (8025 Palio, 22067 Groovy, 26079 Palio parameters,
	// 28085 SuperPalio, 52157 brace, 64193 regex, 22076 Java comment).
	public static final int HTML = 2007, TAG_MARKER = 2008, HTML_TAG = 2009, HTML_ATTRIBUTE = 2010, HTML_COMMENT = 2011,
			TAG = 4013, SCRIPT_TAG = 4014, PALIO_COMMENT = 10031, PALIO_SINGLE_STRING = 12037, SINGLE_STRING = 14043,
			DOUBLE_STRING = 16049, SCRIPT = 30091, JAVASCRIPT = 32097, JAVASCRIPT_COMMENT = 32106, CSS = 34103,
			CSS_RULE = 34104, CSS_COMMENT = 34105, CSS_PROPERTY = 34106, PALIO_STRING = 66199;

	public abstract List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length,
			int objectType);

	/** Whether an open Palio construct (other than the content of a brace block) decides the next finder. */
	protected static boolean onServer(ParagraphContext context) {
		// findNext pops browser contexts down to 1, so 1 means nothing is open; inside a brace
		// (52157) the content is left to the browser-side finders.
		int last = context.getLastContextOnServer();
		return last != 1 && last != 52157;
	}

	/**
	 * Blocks of text[offset, offset + length): each finder ends where its construct ends, the next one is the
	 * finder of the context then open. JavaScript of a Palio object ends at the script's end tag.
	 */
	public static LanguageBlockContainer findNext(ParagraphContext context, char[] text, int offset, int length,
			int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int i = offset, end = offset + length, scriptEnd = -1;
		while (i < end) {
			// While a Palio construct is open, the server stack decides the finder; otherwise the
			// browser stack does.
			List<LanguageBlock> found = switch (onServer(context) ? context.getLastContextOnServer()
					: context.getLastContextOnBrowser()) {
			// All three continue through findInside, which tells them apart by the context.
			case 8025, 26079, 28085 -> NestedPalioBlockFinder.findInside(context, text, i, end - i, objectType);
			case PALIO_COMMENT -> new PalioMultiLineCommentBlockFinder().findBlocks(context, text, i, end - i, objectType);
			case PALIO_STRING, DOUBLE_STRING -> new DoubleStringWithPalioBlockFinder().findBlocks(context, text, i,
					end - i, objectType);
			case PALIO_SINGLE_STRING, SINGLE_STRING -> new SingleStringBlockFinder().findBlocks(context, text, i,
					end - i, objectType);
			case JAVASCRIPT_COMMENT, 22076 -> new JavaScriptMultiLineCommentBlockFinder().findBlocks(context, text, i,
					end - i, objectType);
			// null means JavaScript, found below and bounded by the script's end.
			case SCRIPT, JAVASCRIPT, 52157 -> null;
			// Nothing open: the object type picks the finder, and JavaScript objects start in
			// JavaScript.
			default -> objectType == JAVASCRIPT ? null
					: objectType == 22067 ? GroovyLanguageBlockFinder.findCode(context, text, i, end - i)
							: objectType == CSS ? new CssBlockFinder().findBlocks(context, text, i, end - i, objectType)
									: new HtmlBlockFinder().findBlocks(context, text, i, end - i, objectType);
			};
			if (found == null) {
				// The end is searched only when i has passed the last one found, so a line is not
				// rescanned for every block. Only Palio objects stop at "</script" (any case);
				// others run to the line's end.
				if (scriptEnd < i) {
					scriptEnd = i;
					while (scriptEnd < end && (objectType != 8025 || !startsWith(text, scriptEnd, end, "</script"))) {
						scriptEnd++;
					}
				}
				// At the end tag, browser contexts are popped down to and including SCRIPT. With
				// SCRIPT, JAVASCRIPT, 52157 stacked, all three go. The loop then starts again, so
				// the HTML finder reads the tag.
				if (scriptEnd == i) {
					while (context.getLastContextOnBrowser() != 1) {
						boolean script = context.getLastContextOnBrowser() == SCRIPT;
						context.removeLastContextFromBrowser();
						if (script) {
							break;
						}
					}
					continue;
				}
				// Bounded by scriptEnd, so the JavaScript finder never reads the end tag.
				found = new NestedJavaScriptBlockFinder().findBlocks(context, text, i, scriptEnd - i, objectType);
			}
			blocks.addAll(found);
			LanguageBlock last = found.isEmpty() ? null : found.get(found.size() - 1);
			// Stops when a finder yields nothing or does not move past i, so the loop always ends.
			// The rest of the line gets no block and is covered by the tokenizer's last token.
			if (last == null || last.getBlockStart() + last.getBlockLength() <= i) {
				break;
			}
			i = last.getBlockStart() + last.getBlockLength();
		}
		return blocks;
	}

	/** Whether text[i, end) starts with s (lower case), ignoring case. */
	public static boolean startsWith(char[] text, int i, int end, String s) {
		// Checked first so the loop never reads past end. s must be lower case, since only text is
		// lowered.
		if (end - i < s.length()) {
			return false;
		}
		for (int k = 0; k < s.length(); k++) {
			if (Character.toLowerCase(text[i + k]) != s.charAt(k)) {
				return false;
			}
		}
		return true;
	}

	protected static void add(List<LanguageBlock> blocks, int start, int end, int type) {
		// Empty or reversed ranges add nothing, so callers may add without checking.
		if (end > start) {
			blocks.add(new LanguageBlock(start, end - start, type));
		}
	}

	/**
	 * A string opened at text[offset] or continued from the line before: on the server stack within Palio code,
	 * else on the browser stack. With palio, a '$' in a browser string starts nested Palio code.
	 */
	protected static LanguageBlockContainer findString(ParagraphContext context, char[] text, int offset, int length,
			int objectType, char quote, int serverType, int browserType, boolean palio) {
		boolean server = onServer(context);
		int type = server ? serverType : browserType, i = offset, end = offset + length;
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		// Only a string not already open, rather than continued from the line before, pushes its
		// type and skips its opening quote.
		if ((server ? context.getLastContextOnServer() : context.getLastContextOnBrowser()) != type) {
			if (server) {
				context.addServerLexerContext(type);
			} else {
				context.addBrowserLexerContext(type);
			}
			i++;
		}
		for (; i < end; i++) {
			// A backslash or "$$" skips the next character, so "a\"b" stays one string and a
			// doubled $ starts no Palio code.
			if (text[i] == '\\' || text[i] == '$' && i + 1 < end && text[i + 1] == '$') {
				i++;
			} else if (text[i] == quote) {
				add(blocks, offset, i + 1, type);
				if (server) {
					context.removeLastContextFromServer();
				} else {
					context.removeLastContextFromBrowser();
				}
				return blocks;
			} else if (palio && !server && text[i] == '$') {
				add(blocks, offset, i, type);
				blocks.addAll(new NestedPalioBlockFinder().findBlocks(context, text, i, end - i, objectType));
				return blocks;
			}
		}
		// With no closing quote, the string runs to the line's end and stays open for the next
		// line.
		add(blocks, offset, end, type);
		return blocks;
	}

	/**
	 * A comment at text[offset]: a single-line one (open == 0) to the line's end; a multi-line one (its opening
	 * open characters long) to its "*&#47;", kept open in the context across lines.
	 */
	protected static LanguageBlockContainer findComment(ParagraphContext context, char[] text, int offset, int length,
			int type, int open, boolean server) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int i = offset, end = offset + length;
		// Only a multi-line comment not yet open pushes its type and skips its opening; a
		// single-line one never enters the context.
		if (open > 0 && (server ? context.getLastContextOnServer() : context.getLastContextOnBrowser()) != type) {
			if (server) {
				context.addServerLexerContext(type);
			} else {
				context.addBrowserLexerContext(type);
			}
			i += open;
		}
		for (; open > 0 && i + 1 < end; i++) {
			if (text[i] == '*' && text[i + 1] == '/') {
				add(blocks, offset, i + 2, type);
				if (server) {
					context.removeLastContextFromServer();
				} else {
					context.removeLastContextFromBrowser();
				}
				return blocks;
			}
		}
		add(blocks, offset, end, type);
		return blocks;
	}
}
